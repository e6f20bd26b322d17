/*
 * Reuses HintDialog's layout and listener wiring, and only makes its cancel view visible after
 * construction.
 */
package com.mellelia.eng.alwayshome.client.view;

import android.content.Context;
import android.view.View;

import com.mellelia.eng.alwayshome.R;

/**
 * A HintDialog with "OK" and "Cancel".
 */
public class OKCancelDialog extends HintDialog {

    public OKCancelDialog(Context context) {
        super(context);
        findViewById(R.id.cancel).setVisibility(View.VISIBLE);
    }
}
