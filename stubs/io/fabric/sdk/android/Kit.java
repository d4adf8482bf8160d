// Stands in for Fabric's Kit: a crash-reporting or other module that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
    /** Names the kit in Fabric's log. */
    public abstract String getIdentifier();
}
