/* Stand-in for the download manager library (not served): selects download rows. */
package com.novoda.downloadmanager.lib;

/** Picks downloads by id; no ids means every download. */
public class Query {

    long[] ids = new long[0];

    public Query setFilterById(long... ids) {
        this.ids = ids == null ? new long[0] : ids;
        return this;
    }
}
