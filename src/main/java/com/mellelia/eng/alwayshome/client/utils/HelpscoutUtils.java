/*
 * Thin wrappers over HelpScout's Beacon: init is called at app start, getHasInit reports whether
 * that has happened, and open shows the support screen.
 */
package com.mellelia.eng.alwayshome.client.utils;

import android.content.Context;

import com.helpscout.beacon.Beacon;

/**
 * The support chat, through HelpScout's Beacon.
 */
public class HelpscoutUtils {
    public static void init(Context context) {
        Beacon.init(context);
    }

    public static boolean getHasInit() {
        return Beacon.isInitialized();
    }

    public static void open(Context context) {
        Beacon.open(context);
    }
}
