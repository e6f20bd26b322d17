/*
 * Shows the VPN's running time and traffic from ServiceManage in one text view, redrawing once a
 * second while the screen is in the foreground.
 */
package com.mellelia.eng.alwayshome.client.usage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.sdk.ServiceManage;

/**
 * The VPN's running time and traffic, refreshed every second.
 */
public class UsageActivity extends Activity implements Runnable {
    private final Handler mHandler = new Handler();
    private TextView mUsage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUsage = new TextView(this);
        mUsage.setTextSize(20);
        mUsage.setPadding(48, 48, 48, 48);
        setContentView(mUsage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws at once and schedules the next run; each run then schedules the one after it, one
        // second later.
        run();
    }

    @Override
    protected void onPause() {
        // Removing this runnable stops the chain while paused, and onResume starts it again.
        mHandler.removeCallbacks(this);
        super.onPause();
    }

    @Override
    public void run() {
        ServiceManage serviceManage = ServiceManage.getInstance();
        mUsage.setText("Running time: " + serviceManage.getVpnRunningTime()
                + "\nTraffic: " + serviceManage.getTrafficData());
        mHandler.postDelayed(this, 1000);
    }
}
