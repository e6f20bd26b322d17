package com.tornevo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

/**
 * Stand-in for the VPN engine's service, which can't be had here: it tunnels nothing. Started, it
 * sends the start broadcast (cmd 6 in homeproxy mode, else cmd 5); on the close broadcast it stops
 * and sends "appx_notify_service_end".
 */
public class AppxService extends VpnService {
    private static final String ACTION = "com.mellelia.eng.alwayshome.remakeAppX.Broadcast";

    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
            send(new Intent("appx_notify_service_end"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mCloseReceiver, new IntentFilter(ACTION + ".close"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = intent.getBooleanExtra(".IsHomeproxy", false) ? 6 : 5;
        send(new Intent(ACTION).putExtra("APPXLIB", "0," + cmd + ",0,started for " + intent.getStringExtra(".USERNAME")));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }

    private void send(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()), getPackageName() + ".permission.INNER_BROADCAST");
    }
}
