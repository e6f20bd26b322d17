/*
 * Under the "tv" flavour, launches the main screen against the local account server and checks the
 * TV layout. The pager holds a single page, the bottom bar and network settings are hidden, and no
 * screen orientation is requested.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellelia.eng.alwayshome.client.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelevisionTest {
    static {
        // The static block runs when the class loads, so the property is set before AppHost.launch
        // runs in the test.
        System.setProperty("alwayshome.flavour", "tv");
    }

    @Test
    public void homePageOnlyWithoutBarOrLockedOrientation() throws Exception {
        AppHost.startServer();
        MainActivity main = AppHost.launch();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.network_settings).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }
}
