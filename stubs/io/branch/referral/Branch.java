package io.branch.referral;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Branch's referral and attribution service, not rebuilt here: it writes each
 * completed action to the log under its own name.
 */
public class Branch {
    private static final Branch instance = new Branch();

    public static Branch getInstance(Context context) {
        return instance;
    }

    public void userCompletedAction(String action) {
        Log.i("Branch", action);
    }
}
