/*
 * A dialog with no title bar whose view comes from the dialog_hint layout. The title and content
 * views are looked up once in the constructor and then filled through setTitle and setContent.
 */
package com.mellelia.eng.alwayshome.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.R;

/**
 * A dialog with a title, a content and an "OK" button.
 */
public class HintDialog extends Dialog {
    private TextView mTitle, mContent;

    public HintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
    }

    /**
     * Overrides the window title so the text goes to the layout's own title view, because the
     * constructor removed the window title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * The listener gets the clicked Button.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // One listener serves both buttons, so it must tell them apart by the view it gets.
        findViewById(R.id.ok).setOnClickListener(listener);
        findViewById(R.id.cancel).setOnClickListener(listener);
    }
}
