/*
 * A horizontal header view that inflates its layout into itself and keeps the menu button and
 * title views for the setters. Callers call init to give the left button its click listener and
 * image; setTitle and setTitleColor change the title afterwards.
 */
package com.mellelia.eng.alwayshome.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelia.eng.alwayshome.R;

/**
 * The screen's head: a left (menu) button, a back arrow and a title.
 */
public class BaseCommonHead extends LinearLayout {
    private ImageView mLeftBtn;
    private TextView mTitle;

    public BaseCommonHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as root attaches the layout's children directly, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.common_head, this);
        mLeftBtn = findViewById(R.id.menu);
        mTitle = findViewById(R.id.title);
    }

    public void init(View.OnClickListener leftListener, int leftImage) {
        mLeftBtn.setOnClickListener(leftListener);
        setLeftBtnImage(leftImage);
    }

    public void setLeftBtnImage(int resId) {
        mLeftBtn.setImageResource(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }
}
