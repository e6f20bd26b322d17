/*
 * Shows the app's name and the version name stored under the version_name preference, centred in a
 * text view built in code.
 */
package com.mellelia.eng.alwayshome.client.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.client.utils.PreferencesUtils;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        // Two lines: the name, then Version followed by the stored value.
        about.setText(getString(R.string.app_name) + "\nVersion "
                + PreferencesUtils.getString(this, R.string.version_name));
        setContentView(about);
    }
}
