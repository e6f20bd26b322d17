package com.mellelia.eng.alwayshome.sdk;

import android.content.Context;

/**
 * Holds the application context that ServiceManage works in. Given once at app start.
 */
public class HomingSdk {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
