/*
 * Robolectric tests of the main screen. Before each test, the local account server reloads the
 * shipped users and AppHost launches a fresh MainActivity. Tests then drive views by clicks, keys
 * and pager moves, and check texts, logs, toasts, dialogs and the static login state. Work that
 * waits on the server is awaited with AppHost.waitFor, while purely local results are read right
 * after the action.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        mMain = AppHost.launch();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsHeadPagesBarAndLoggedOutDrawer() {
        assertEquals("AlwaysHome", text(R.id.title));
        assertEquals(3, ((ViewPager) mMain.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(mMain.findViewById(R.id.bottom_bar).isShown());
        assertEquals("Login please.", text(R.id.user));
        assertEquals("Login", text(R.id.login));
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        ViewPager pager = mMain.findViewById(R.id.pager);
        ((RadioButton) mMain.findViewById(R.id.plans)).setChecked(true);
        assertEquals(MainActivity.PAGE_PLAN, pager.getCurrentItem());
        assertEquals("Pay Service", text(R.id.title));
        // Checking the plans tab leaves exactly one BaseAnalytics entry, and the first event sent
        // to each of the other two loggers is subscribeButtonClick.
        assertEquals(1, ShadowLog.getLogsForTag("BaseAnalytics").size());
        assertEquals("subscribeButtonClick", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        assertEquals("subscribeButtonClick", ShadowLog.getLogsForTag("Branch").get(0).msg);

        pager.setCurrentItem(MainActivity.PAGE_SHARE);
        assertTrue(((RadioButton) mMain.findViewById(R.id.share)).isChecked());
        assertEquals("Refer one Get two", text(R.id.title));
        pager.setCurrentItem(MainActivity.PAGE_HOME);
        assertTrue(((RadioButton) mMain.findViewById(R.id.home)).isChecked());
        assertEquals("AlwaysHome", text(R.id.title));
        // Each page change adds one entry: the plans tab plus the two pager moves give three.
        assertEquals(3, ShadowLog.getLogsForTag("BaseAnalytics").size());
    }

    /**
     * Runs the drawer animation by drawing the window 30 times with 16 ms of looper time after
     * each, about 480 ms in all. The drawer has then settled open or closed before its state is
     * read.
     */
    private boolean drawerOpenAfterSliding() {
        DrawerLayout drawer = mMain.findViewById(R.id.root);
        for (int frame = 0; frame < 30; frame++) {
            mMain.getWindow().getDecorView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    @Test
    public void menuButtonAndKeysOpenAndCloseTheDrawer() {
        mMain.findViewById(R.id.menu).performClick();
        assertTrue(drawerOpenAfterSliding());
        // D-pad right closes the open drawer and left opens it again.
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(drawerOpenAfterSliding());
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(drawerOpenAfterSliding());
        // Back moves the task to the back instead of finishing the activity.
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(mMain).isTaskMovedToBack());
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void loginSetsTheSessionAndRefusesBadInputOrNoServer() throws Exception {
        // A wrong password needs the server's answer, so its toast is awaited; the empty password
        // below is refused at once, with no wait.
        LoginActivity login = AppHost.login(mMain, "alice", "wrong");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        AppHost.login(mMain, "alice", "");
        assertEquals("Please enter your user name and password.", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the request fails with the network error toast. The finally
        // block brings the server back on the same port, so AppConstant.host, set at first start,
        // still points at it.
        AppHost.server.stop();
        try {
            AppHost.login(mMain, "alice", "alice123");
            AppHost.waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHost.restartServer();
        }
        // None of the three failures logged in, and the first login screen is still open.
        assertFalse(UserManager.isLogin || login.isFinishing());

        login = AppHost.login(mMain, "alice", "alice123");
        AppHost.waitFor(login::isFinishing);
        assertTrue(UserManager.isLogin);
        // The name is kept under last_user_name in the same alwayshome preferences file that
        // PreferencesUtils uses.
        assertEquals("alice", mMain.getSharedPreferences("alwayshome", 0).getString("last_user_name", null));
        assertEquals("alice", text(R.id.user));
        assertEquals("Logout", text(R.id.login));
    }

    @Test
    public void planDialogStaysOnOutsideTouchAndItsButtonChecksPlans() {
        // Touching outside does not dismiss the plan dialog. Its OK button switches to the plans
        // tab and page and closes the dialog.
        mMain.PlanDialog("Expired Plan", "Please purchase a plan.");
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        assertFalse(dialog.isCancelableOnTouchOutside());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(((RadioButton) mMain.findViewById(R.id.plans)).isChecked());
        assertEquals(MainActivity.PAGE_PLAN, ((ViewPager) mMain.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inUseDevicesAreCappedAtTheTotal() {
        // The in-use count is capped at the total: 5 of 3 shows 3/3, while 1 of 3 stays 1/3.
        mMain.refreshInUseDevices(5, 3);
        assertEquals("InUse Devices(3/3)", text(R.id.online_dev_num));
        mMain.refreshInUseDevices(1, 3);
        assertEquals("InUse Devices(1/3)", text(R.id.online_dev_num));
    }

    @Test
    public void recreatingCarriesTheLoginFlag() throws Exception {
        // A separate MainActivity is built and recreated. The static UserManager.isLogin is false
        // before login and stays true across recreation after it.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertFalse(UserManager.isLogin);
        AppHost.loginAs(mMain, "alice");
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertTrue(UserManager.isLogin);
    }

    @Test
    public void fcmTokenSetOnAnotherThreadIsRead() throws Exception {
        // The token is set on a second thread and read on the test thread after join, which makes
        // the write visible.
        Thread thread = new Thread(() -> MainActivity.setFCMToken("token-2"));
        thread.start();
        thread.join();
        assertEquals("token-2", MainActivity.getFCMToken());
    }
}
