/*
 * Starts an activity by class from another activity, optionally finishing the caller.
 */
package com.mellelia.eng.alwayshome.client.utils;

import android.app.Activity;
import android.content.Intent;

public class PageUtil {
    public static void gotoActivity(Activity activity, Class<?> cls) {
        gotoActivity(activity, cls, false);
    }

    /**
     * Opens cls, and finishes activity when finish is true.
     */
    public static void gotoActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        if (finish) {
            // Finished after the start call, so the new screen is already requested when this one
            // closes.
            activity.finish();
        }
    }
}
