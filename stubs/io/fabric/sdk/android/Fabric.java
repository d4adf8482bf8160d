// Stands in for Fabric (io.fabric.sdk.android): starts the given kits. Plain: keeps and logs them,
// sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /** Keeps the first call's kits, as the real one sets up only once per process. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(Arrays.asList(kits));
            for (Kit kit : kits) {
                Log.i("Fabric", "kit " + kit.getIdentifier());
            }
        }
        return sInstance;
    }

    public Collection<Kit> getKits() {
        return Collections.unmodifiableList(mKits);
    }
}
