/*
 * Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), which no registry serves.
 * Crash reporting is an outside service: with() starts the kits it is handed, which report nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // The context is ignored and no kit is started, unlike Fabric, whose with() initializes
        // the kits and returns one shared instance.
        return new Fabric(kits);
    }
}
