/*
 * Checks the rocket flavour: the share tab, the menu layout and the bottom bar are hidden.
 * ExcludeAppsActivity is reached only through a run of quick taps on the hidden door view.
 */
package com.mellelia.eng.alwayshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.user.activity.ExcludeAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RocketTest {
    static {
        // Set in the static initializer, so the flavour property that ToolUtils reads on each
        // check is in place before the app launches.
        System.setProperty("alwayshome.flavour", "rocket");
    }

    @Test
    public void noShareMenuOrBarAndSixQuickTapsOpenTheHiddenDoor() throws Exception {
        AppHost.startServer();
        MainActivity main = AppHost.launch();
        assertEquals(View.GONE, main.findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());

        View door = main.findViewById(R.id.hide_door);
        for (int tap = 0; tap < 5; tap++) {
            door.performClick();
        }
        // The one-second pause breaks the run: the taps around it start no screen, while six taps
        // in a row do.
        Thread.sleep(1000);
        door.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int tap = 0; tap < 6; tap++) {
            door.performClick();
        }
        assertEquals(ExcludeAppsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
