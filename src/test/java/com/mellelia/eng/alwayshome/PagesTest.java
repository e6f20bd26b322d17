/*
 * Robolectric tests of the screens reached from the drawer and of the plans and share pages, each
 * starting from a fresh launch against the local account server. A drawer click only records the
 * started intent, so open builds that screen from it. Web screens are checked by the last URL
 * their WebView loaded. The plans test logs in, waits for the list to load, and tries a purchase
 * first unpaid and then paid through BillingClient.setPaid.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.user.activity.AboutActivity;
import com.mellelia.eng.alwayshome.client.user.activity.ExcludeAppsActivity;
import com.mellelia.eng.alwayshome.client.user.activity.ReferralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        mMain = AppHost.launch();
    }

    /**
     * Clicks the drawer item, then builds and sets up the activity from the intent the click
     * recorded. Reading the intent consumes it, so each call gets the next one.
     */
    private Activity open(int drawerItem, Class<? extends Activity> screen) {
        mMain.findViewById(drawerItem).performClick();
        return Robolectric.buildActivity(screen, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /**
     * Expects the screen's content root to hold a WebView as its first child.
     */
    private static String shownUrl(Activity screen) {
        return shadowOf((WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void referralsAndExcludeAppsShowTheServersPages() {
        // Both pages come from the host the app was pointed at, over http on the server's port.
        String server = "http://localhost:" + AppHost.server.getPort();
        assertEquals(server + "/myreferrals/", shownUrl(open(R.id.referrals, ReferralActivity.class)));
        assertEquals(server + "/manage/", shownUrl(open(R.id.exclude_apps, ExcludeAppsActivity.class)));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity about = open(R.id.about, AboutActivity.class);
        TextView shown = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("AlwaysHome\nVersion 1.0", shown.getText().toString());
    }

    @Test
    public void plansAreListedAndOnlyAPaidPurchaseIsRecorded() throws Exception {
        AppHost.loginAs(mMain, "bob");
        ((RadioButton) mMain.findViewById(R.id.plans)).setChecked(true);
        ListView plans = (ListView) ((ViewGroup) mMain.findViewById(R.id.pager)).getChildAt(MainActivity.PAGE_PLAN);
        // The plans arrive from the server asynchronously, so the list is awaited until it holds
        // both entries.
        AppHost.waitFor(() -> plans.getCount() == 2);
        assertEquals("1 Month   $9.99", plans.getItemAtPosition(0));

        // While unpaid, a plan click only shows a toast, and the plan status stays NoPlan.
        shadowOf(plans).performItemClick(0);
        assertEquals("The purchase was not paid.", ShadowToast.getTextOfLatestToast());
        assertEquals("NoPlan", UserManager.getUserData().plan_status);

        BillingClient.setPaid(true);
        shadowOf(plans).performItemClick(0);
        // After a paid purchase the status change arrives asynchronously; by then the last
        // broadcast sent is the purchase-success action.
        AppHost.waitFor(() -> "Normal".equals(UserManager.getUserData().plan_status));
        assertEquals("Thank you for your purchase.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.BROADCAST_PURCHASED_SUCCESS,
                shadowOf(mMain.getApplication()).getBroadcastIntents().get(shadowOf(mMain.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void shareSendsTheReferralLink() throws Exception {
        AppHost.loginAs(mMain, "alice");
        ((RadioButton) mMain.findViewById(R.id.share)).setChecked(true);
        ViewGroup page = (ViewGroup) ((ViewGroup) mMain.findViewById(R.id.pager)).getChildAt(MainActivity.PAGE_SHARE);
        // The page's first child is the share control. Clicking it starts a chooser wrapping a
        // send intent whose text is the logged-in user's referral link.
        page.getChildAt(0).performClick();
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/myreferrals/?user=alice"));
    }
}
