/* Stand-in for the download manager library (not served): selects batch rows. */
package com.novoda.downloadmanager.lib;

/** Picks one batch by id (each download is its own batch); without an id, every batch. */
public class BatchQuery {

    final long batchId;

    private BatchQuery(long batchId) {
        this.batchId = batchId;
    }

    public static class Builder {

        private long batchId = -1;

        public Builder withId(long batchId) {
            this.batchId = batchId;
            return this;
        }

        public BatchQuery build() {
            return new BatchQuery(batchId);
        }
    }
}
