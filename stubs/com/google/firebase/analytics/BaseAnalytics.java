package com.google.firebase.analytics;

import android.util.Log;

/**
 * Stand-in for the Firebase analytics service, not rebuilt here: it writes each select-content
 * event to the log under its own name.
 */
public class BaseAnalytics {

    public static void selectContent(String contentType, String itemId) {
        Log.i("BaseAnalytics", contentType + " " + itemId);
    }
}
