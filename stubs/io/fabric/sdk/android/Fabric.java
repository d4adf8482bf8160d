// Stands in for Fabric (io.fabric.sdk.android): starts the given kits. Plain: logs them, sends
// nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric sInstance;

    /** Sets up on the first call only, as the real one does once per process. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "kit " + kit.getIdentifier());
            }
        }
        return sInstance;
    }
}
