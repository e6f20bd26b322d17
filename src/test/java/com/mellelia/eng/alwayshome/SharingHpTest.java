/*
 * Checks the sharinghp flavour. Launching MainActivity starts HpMainActivity, whose WebView loads
 * the server's hpapp page. The VPN service is then requested with a fixed user name and no login.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.main.activity.HpMainActivity;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class SharingHpTest {
    static {
        System.setProperty("alwayshome.flavour", "sharinghp");
    }

    @Test
    public void mainOpensTheSharingPageWhichSharesWithoutALogin() throws Exception {
        AppHost.startServer();
        // A non-null prepare result makes VPN preparation ask for consent, so there is a consent
        // request to answer below.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity main = AppHost.launch();
        // The launch has already stored the host list as an empty string, since the getter returns
        // null only for an unset key.
        assertEquals("", PreferencesUtils.getString(main, R.string.host_list));
        ActivityController<HpMainActivity> hp = Robolectric.buildActivity(HpMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WebView page = (WebView) ((ViewGroup) hp.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:" + AppHost.server.getPort() + "/hpapp_page/", shadowOf(page).getLastLoadedUrl());

        AppHost.waitFor(() -> AppHost.answerConsent(hp.get(), Activity.RESULT_OK));
        // peek leaves the service intent in place, while AppHost.startService consumes it.
        assertEquals("hp-device", shadowOf(main.getApplication()).peekNextStartedService().getStringExtra(".USERNAME"));
        // Both the hp screen and a newly built MainActivity are run through pause, stop and
        // destroy.
        hp.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    }
}
