/*
 * Drives the main screen under the "thundersurf" flavour through its header, tabs and dialogs.
 * setUp starts the account server and launches a fresh activity for each test. The tests then
 * check radio tabs with check(), answer the newest dialog with answerDialog() and assert which
 * pager page, texts and started activities result. The second test signs in a trial account and
 * checks that choosing plans asks the user to subscribe.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.helpscout.beacon.Beacon;
import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.view.ChatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ThunderSurfTest {
    static {
        // The property is set at class load, ahead of setUp, so the activity launched there
        // already sees this flavour.
        System.setProperty("alwayshome.flavour", "thundersurf");
    }
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        mMain = AppHost.launch();
    }

    /**
     * The generic findViewById takes its type from the return, so a view of another class fails
     * here with ClassCastException.
     */
    private TextView textView(int id) {
        return mMain.findViewById(id);
    }

    /**
     * Checking the RadioButton stands in for a tap on that tab, so the activity's check-change
     * handling runs just as it would for the user.
     */
    private void check(int tab) {
        ((RadioButton) mMain.findViewById(tab)).setChecked(true);
    }

    /**
     * Robolectric tracks the most recently shown dialog, so this must follow the step that opened
     * the one meant.
     */
    private void answerDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void headTabsSpeedTestAndChat() throws Exception {
        assertEquals("ThunderSurf VPN", textView(R.id.title).getText().toString());
        assertEquals(Color.BLACK, textView(R.id.title).getCurrentTextColor());
        assertEquals("Sign in please.", textView(R.id.user).getText().toString());
        assertEquals(View.GONE, mMain.findViewById(R.id.time_limit).getVisibility());
        ViewPager pager = mMain.findViewById(R.id.pager);

        check(R.id.plans);
        assertEquals(MainActivity.PAGE_PLAN, pager.getCurrentItem());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.back).getVisibility());
        mMain.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.PAGE_HOME, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.back).getVisibility());

        check(R.id.share);
        answerDialog(R.id.cancel);
        assertTrue(((RadioButton) mMain.findViewById(R.id.home)).isChecked());
        check(R.id.share);
        answerDialog(R.id.ok);
        assertEquals(MainActivity.PAGE_SPEED, pager.getCurrentItem());
        assertEquals("fast.com", textView(R.id.title).getText().toString());
        // The page constant is used as the child index, so this relies on the pager's children
        // being in page order.
        assertEquals("https://fast.com/", shadowOf((WebView) pager.getChildAt(MainActivity.PAGE_SPEED)).getLastLoadedUrl());

        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent(MainActivity.BROADCAST_PURCHASED_SUCCESS));
        // After a purchase-success broadcast the pager returns to the home page, possibly not at
        // once, so the test polls instead of asserting straight away.
        AppHost.waitFor(() -> pager.getCurrentItem() == MainActivity.PAGE_HOME);

        // The chat view is not in the activity's layout but added to the window manager, so it is
        // found among the views Robolectric's shadow window manager holds.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(mMain.getWindowManager())).getViews()) {
            if (view instanceof ChatView) {
                view.performClick();
            }
        }
        assertEquals(Beacon.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTrialUserIsAskedToSubscribeInsteadOfPlans() throws Exception {
        // ANDROID_ID is set to "device1", the same text that comes before "@trial" in the login
        // name used next.
        Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        AppHost.loginAs(mMain, "device1@trial");
        assertEquals("trial user", textView(R.id.user).getText().toString());
        assertEquals("Sign in", textView(R.id.login).getText().toString());

        check(R.id.plans);
        assertEquals("Please subscribe first.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText());
        assertTrue(((RadioButton) mMain.findViewById(R.id.home)).isChecked());
        // Confirming the subscribe prompt leaves the user signed out, so the prompt "Sign in
        // please." shows again.
        answerDialog(R.id.ok);
        assertEquals("Sign in please.", textView(R.id.user).getText().toString());
    }
}
