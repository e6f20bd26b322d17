/*
 * Tests the watchdog against the stub service, in real time. After a connect, the test waits for
 * the UI heartbeat, reports homeproxy mode, then marks the service process dead. It expects a
 * restart for the same user that keeps the homeproxy flag, and another once the tick counter is
 * forced past 179. With the process back and the VPN stopped, a close broadcast must be sent
 * again.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;

import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.sdk.ServiceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The watchdog thread ticks once a second in real time; it has this JVM to itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {
    /**
     * Base action of the service broadcasts; the heartbeat and close actions add ".UIHeartbeat"
     * and ".close" to it.
     */
    private static final String ACTION = "com.mellelia.eng.alwayshome.remakeAppX.Broadcast";

    /**
     * Scans every broadcast Robolectric has recorded since start or the last clear, matching the
     * action exactly.
     */
    private static boolean broadcastSent(ShadowApplication app, String action) {
        for (Intent intent : app.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void watchdogRestartsADeadServiceAndResendsClose() throws Exception {
        AppHost.startServer();
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity main = AppHost.launch();
        ShadowApplication app = shadowOf(main.getApplication());
        AppHost.connect(main, "alice");
        // The heartbeat broadcast shows the watchdog is ticking.
        AppHost.waitFor(() -> broadcastSent(app, ACTION + ".UIHeartbeat"));
        // Consent once given, prepare asks no more.
        ShadowVpnService.setPrepareResult(null);
        // The service reports homeproxy mode, which a restart keeps.
        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent(ACTION).putExtra("APPXLIB", "0,6,0,"));
        // Idling the main looper handles the homeproxy message before the process is marked dead.
        shadowOf(Looper.getMainLooper()).idle();

        AppHost.setServiceProcess(false);
        AppHost.waitFor(() -> app.peekNextStartedService() != null);
        // getNextStartedService removes the restart it returns, so the next peek sees only a later
        // start.
        Intent restart = app.getNextStartedService();
        assertEquals("alice", restart.getStringExtra(".USERNAME"));
        assertTrue(restart.getBooleanExtra(".IsHomeproxy", false));

        // Still no process: 180 ticks after the start completed, it restarts again.
        AppHost.setStatic(ServiceManage.class, "timeoutTimes", 179L);
        AppHost.waitFor(() -> app.peekNextStartedService() != null);

        AppHost.setServiceProcess(true);
        ServiceManage.getInstance().stopVPN();
        // Clearing the record after stopVPN means only a close sent from here on ends the wait,
        // not one stopVPN itself sent.
        app.clearBroadcastIntents();
        AppHost.waitFor(() -> broadcastSent(app, ACTION + ".close"));
    }
}
