package com.helpscout.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for HelpScout's support chat, a service not rebuilt here: init makes it ready, and
 * open shows this plain chat screen.
 */
public class Beacon extends Activity {
    private static boolean sInitialized;

    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, Beacon.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView chat = new TextView(this);
        chat.setText("Support chat");
        setContentView(chat);
    }
}
