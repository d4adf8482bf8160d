/* Stand-in for the DRM runtime (not served): keeps its data path and an in-memory personalisation flag. */
package com.intertrust.wasabi;

public final class Runtime {

    private static volatile String sPath;
    private static volatile boolean sPersonalized;

    private Runtime() {}

    public static void initialize(String path) {
        sPath = path;
    }

    public static boolean isPersonalized() {
        return sPersonalized;
    }

    public static void personalize() {
        sPersonalized = true;
    }
}
