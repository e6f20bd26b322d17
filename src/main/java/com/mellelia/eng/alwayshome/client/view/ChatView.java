/*
 * Shows a red text button in its own window over the app, anchored to the bottom-right corner, and
 * passes a click to HelpscoutUtils.open with the view's context. The constructor styles the view
 * and makes it its own click listener. show then adds it to the context's window manager, so it
 * has no parent layout.
 */
package com.mellelia.eng.alwayshome.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.client.utils.HelpscoutUtils;

/**
 * A chat button that floats over the screen. A click opens the support chat.
 */
public class ChatView extends TextView implements View.OnClickListener {

    public ChatView(Context context) {
        super(context);
        setText("Chat");
        setTextColor(Color.WHITE);
        // Opaque ARGB colour; the padding below is in pixels.
        setBackgroundColor(0xFFD32F2F);
        setPadding(32, 24, 32, 24);
        setOnClickListener(this);
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // With bottom gravity, y is the pixel offset up from the bottom edge. x stays 0, so the
        // button sits flush right.
        params.y = 240;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, params);
    }

    @Override
    public void onClick(View v) {
        HelpscoutUtils.open(getContext());
    }
}
