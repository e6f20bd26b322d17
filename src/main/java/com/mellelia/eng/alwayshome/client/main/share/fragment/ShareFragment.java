/*
 * Builds a one-button page whose click sends the logged-in user's referral link to any app through
 * a chooser.
 */
package com.mellelia.eng.alwayshome.client.main.share.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.user.UserManager;

/**
 * Shares the user's referral link through the system share sheet.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(getActivity());
        Button share = new Button(getActivity());
        share.setText("Share your referral link");
        share.setOnClickListener(this);
        page.addView(share, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }

    @Override
    public void onClick(View v) {
        // The link carries the user name, so without a session there is nothing to share.
        if (!UserManager.isLogin) {
            Toast.makeText(getActivity(), "Login please.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "Join me on " + getString(R.string.app_name) + ": " + AppConstant.protoType + AppConstant.host
                        + "/myreferrals/?user=" + UserManager.getUserData().user.username);
        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(send, "Share"));
    }
}
