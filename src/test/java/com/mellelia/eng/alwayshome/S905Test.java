/*
 * Checks the s905 flavour, set as a system property before the test runs. The pager holds only the
 * home page and the bottom bar is gone. The network settings item starts the system Settings
 * activity by class name, and no fixed orientation is requested.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellelia.eng.alwayshome.client.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S905Test {
    static {
        System.setProperty("alwayshome.flavour", "s905");
    }

    @Test
    public void homePageOnlyAndNetworkSettingsOpenTheSystemSettings() throws Exception {
        AppHost.startServer();
        MainActivity main = AppHost.launch();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        // getNextStartedActivity reads the intent the click recorded; nothing is actually
        // launched.
        main.findViewById(R.id.network_settings).performClick();
        assertEquals("com.android.settings.Settings",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }
}
