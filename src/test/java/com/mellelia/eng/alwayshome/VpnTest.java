/*
 * Drives the VPN connect flow of the main screen against the local account server. setUp makes
 * VpnService.prepare return an intent, so each start that reaches prepare asks for consent, which
 * the tests answer through AppHost.answerConsent. Status texts are read from the screen and polled
 * with waitForStatus, since many steps complete off the calling thread. The tests cover the stored
 * host list, the started service's extras, usage figures, each refusal a start can meet,
 * disconnects, the 70 s start timeout, messages from the service and logout.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.usage.activity.UsageActivity;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;
import com.mellelia.eng.alwayshome.sdk.ServiceManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // A non-null prepare result means the app must start a consent activity for result before
        // it can start the service.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        mMain = AppHost.launch();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the status text equals the given text exactly; a near match such as extra spaces
     * never satisfies it.
     */
    private void waitForStatus(String status) throws Exception {
        AppHost.waitFor(() -> status.equals(text(R.id.status)));
    }

    @Test
    public void sdkStartStoresVersionAndHostList() throws Exception {
        // The host list is stored some time after launch, so the test waits for it before
        // comparing.
        AppHost.waitFor(() -> PreferencesUtils.getString(mMain, R.string.host_list) != null);
        assertEquals("hk.vpn.local,us.vpn.local", PreferencesUtils.getString(mMain, R.string.host_list));
        assertEquals("1.0", PreferencesUtils.getString(mMain, R.string.version_name));
    }

    @Test
    public void connectStartsTheServiceWithTheUsersData() throws Exception {
        AppHost.loginAs(mMain, "alice");
        mMain.findViewById(R.id.connect).performClick();
        // The started-service intent is only looked at once consent has been given, so the test
        // waits for the consent request and accepts it.
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_OK));
        Intent service = shadowOf(mMain.getApplication()).peekNextStartedService();
        assertEquals("alice", service.getStringExtra(".USERNAME"));
        assertEquals("cloud.vpn.local", service.getStringExtra(".CLOUD"));
        assertEquals("Connecting...", text(R.id.status));
        // The status stays "Connecting..." until AppHost.startService; only then does
        // waitForStatus see "Connected".
        AppHost.startService();
        waitForStatus("Connected");
        assertEquals("Disconnect", text(R.id.connect));
        // The device count and time limit shown are taken from alice's record in the server's
        // data.
        assertEquals("InUse Devices(3/3)", text(R.id.online_dev_num));
        assertEquals("Time limit: 2027-01-31", text(R.id.time_limit));
    }

    @Test
    public void usageShowsRunningTimeAndTraffic() throws Exception {
        AppHost.connect(mMain, "alice");
        // Sleeping just over a second makes the running time read at least 00:00:01; the pattern
        // below accepts 1 to 9 seconds.
        Thread.sleep(1100);
        mMain.findViewById(R.id.usage).performClick();
        Activity usage = Robolectric.buildActivity(UsageActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        String shown = ((TextView) ((ViewGroup) usage.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The traffic figure may be negative and has two decimals, as in "0.00 MB" or "-1.25 MB".
        assertTrue(shown, shown.matches("Running time: 00:00:0[1-9]\nTraffic: -?\\d+\\.\\d\\d MB"));
    }

    @Test
    public void startFailsOnPlanAndStateChecks() throws Exception {
        mMain.findViewById(R.id.connect).performClick();
        // Without a login the refusal is a toast shown at once, so no wait is needed.
        assertEquals("is not login", ShadowToast.getTextOfLatestToast());
        // Each pair is a user and the status a start for that user must end in; the loop logs each
        // in and waits for that status.
        String[][] cases = {{"bob", "No Plan"}, {"carol", "Expired Plan"}, {"dave", "is using"},
                {"erin", "homeproxy not online"}};
        for (String[] failure : cases) {
            AppHost.loginAs(mMain, failure[0]);
            mMain.findViewById(R.id.connect).performClick();
            waitForStatus(failure[1]);
        }
        // Only two of the four refusals open a dialog, "No Plan" first and "Expired Plan" last.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("No Plan", ((TextView) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.title)).getText());
        assertEquals("Expired Plan", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
        // A failed configuration call is no offline home proxy: the start goes on.
        AppHost.loginAs(mMain, "grace");
        mMain.findViewById(R.id.connect).performClick();
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_CANCELED));

        AppHost.loginAs(mMain, "alice");
        mMain.findViewById(R.id.connect).performClick();
        mMain.findViewById(R.id.connect).performClick();
        // A second click while a start is under way is refused with the toast "is starting".
        assertEquals("is starting", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_CANCELED));
        // Cancelling consent ends the start with the status "user disagreement".
        assertEquals("user disagreement", text(R.id.status));

        // With the server stopped, the start fails with the status "prepare start field"; the
        // finally restarts the server even if that wait fails, so later steps and tests have a
        // server again.
        AppHost.server.stop();
        try {
            mMain.findViewById(R.id.connect).performClick();
            waitForStatus("prepare start field");
        } finally {
            AppHost.restartServer();
        }
        mMain.findViewById(R.id.connect).performClick();
        // Once the server is back, a start reaches the consent request again.
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_OK));
    }

    @Test
    public void disconnectClosesAndResetsUsage() throws Exception {
        AppHost.connect(mMain, "alice");
        // A click on connect while connected disconnects.
        mMain.findViewById(R.id.connect).performClick();
        waitForStatus("Disconnected");
        AppHost.setServiceProcess(false);
        assertEquals("Connect", text(R.id.connect));
        // Once the service process is gone, both usage counters are back to zero.
        assertEquals("0.00 MB", ServiceManage.getInstance().getTrafficData());
        assertEquals("00:00:00", ServiceManage.getInstance().getVpnRunningTime());

        // Stopped when the service process is already gone: no restart comes 180 ticks later.
        AppHost.connect(mMain, "alice");
        AppHost.setServiceProcess(false);
        mMain.findViewById(R.id.connect).performClick();
        // Setting these private statics puts the timeout counter at 179, one tick short of 180, so
        // a restart, had one been due, would come within the 3 s sleep.
        AppHost.setStatic(ServiceManage.class, "isVpnTimeoutStart", true);
        AppHost.setStatic(ServiceManage.class, "timeoutTimes", 179L);
        Thread.sleep(3000);
        assertFalse(ServiceManage.getInstance().isVpnWorking());
    }

    @Test
    public void noStartBroadcastWithin70sClosesWithATimeout() throws Exception {
        AppHost.loginAs(mMain, "alice");
        mMain.findViewById(R.id.connect).performClick();
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_OK));
        // The timer of the first start is kept through the private mTask field, to check later
        // that the second start called it off.
        Field task = ServiceManage.class.getDeclaredField("mTask");
        task.setAccessible(true);
        TimerTask first = (TimerTask) task.get(ServiceManage.getInstance());
        // The service ends before it is up and the user starts again: the first timer is called off.
        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent("appx_notify_service_end"));
        waitForStatus("Disconnected");
        mMain.findViewById(R.id.connect).performClick();
        AppHost.waitFor(() -> AppHost.answerConsent(mMain, Activity.RESULT_OK));
        // TimerTask.cancel returns true only when it stops a run still scheduled, so false means
        // the first timer was already called off or had run.
        assertFalse("first timer still armed", first.cancel());
        // The service never answers: run what the 70 s timer runs.
        ((TimerTask) task.get(ServiceManage.getInstance())).run();
        waitForStatus("service start timeout");
        assertFalse(ServiceManage.getInstance().isVpnWorking());
    }

    /**
     * Idling the main looper runs the receivers before the caller asserts. The text is
     * "type,cmd,ret,info", so "0,9,0,tunnel up" carries cmd 9 and info "tunnel up".
     */
    private void sendFromService(String text) {
        AlwayshomeApplication.getInstance().sendInnerBroadcast(
                new Intent("com.mellelia.eng.alwayshome.remakeAppX.Broadcast").putExtra("APPXLIB", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceMessagesLogMarkHomeproxyAndClose() throws Exception {
        AppHost.connect(mMain, "alice");
        sendFromService("0,9,0,tunnel up");
        // The text of a cmd 9 message reaches the server's log call as "alice: tunnel up"; the
        // call completes off the main thread, hence the wait.
        AppHost.waitFor(() -> AppHost.server.log.contains("alice: tunnel up"));
        sendFromService("0,6,0,");
        // cmd 6 marks homeproxy mode, and cmd 8 then leaves the VPN not working.
        assertTrue(ServiceManage.getInstance().isHomeproxy());
        sendFromService("0,8,0,");
        assertFalse(ServiceManage.getInstance().isVpnWorking());

        mMain.findViewById(R.id.connect).performClick();
        AppHost.waitFor(() -> shadowOf(mMain.getApplication()).peekNextStartedService() != null);
        // The new start has started the service without a consent activity for result.
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
    }

    @Test
    public void logoutShowsLoginAndClosesTheVpn() throws Exception {
        AppHost.connect(mMain, "alice");
        // The login button of a signed-in user logs out, shows "Login please." and then closes the
        // VPN.
        mMain.findViewById(R.id.login).performClick();
        assertEquals("Login please.", text(R.id.user));
        waitForStatus("Disconnected");
        assertFalse(ServiceManage.getInstance().isVpnWorking());
    }
}
