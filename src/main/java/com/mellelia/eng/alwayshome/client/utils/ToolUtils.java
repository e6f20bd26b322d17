package com.mellelia.eng.alwayshome.client.utils;

import android.os.Build;

import java.util.Locale;

public class ToolUtils {
    /**
     * The flavour is the system property alwayshome.flavour: thundersurf, rocket, sharinghp, tv
     * or s905. Unset, the app is the phone one.
     */
    private static boolean isFlavour(String flavour) {
        return flavour.equals(System.getProperty("alwayshome.flavour"));
    }

    public static boolean isThunderSurf() {
        return isFlavour("thundersurf");
    }

    public static boolean isRocket() {
        return isFlavour("rocket");
    }

    public static boolean isSharingHp() {
        return isFlavour("sharinghp");
    }

    public static boolean isTelevision() {
        return isFlavour("tv");
    }

    public static boolean isS905() {
        return isFlavour("s905");
    }

    public static boolean isAndroid_O() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * As HH:MM:SS, for example 3723000 gives "01:02:03".
     */
    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
