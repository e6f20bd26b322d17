/*
 * The home page's view and ServiceManage's listener: a click connects or disconnects, and each VPN
 * callback updates the status text, the button and, once preparation completes, the device counts
 * and plan expiry. setMainActivity must be called before the VPN callbacks run, since
 * prepare-complete and the plan failures go to MainActivity. Registering in onCreateView makes
 * this fragment the listener that receives start results and activity requests.
 */
package com.mellelia.eng.alwayshome.client.main.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelia.eng.alwayshome.R;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.model.user.UserDetail;
import com.mellelia.eng.alwayshome.client.user.UserManager;
import com.mellelia.eng.alwayshome.client.utils.ToolUtils;
import com.mellelia.eng.alwayshome.sdk.ServiceManage;

/**
 * The home page: the connect button, the VPN's status and the plan's time limit.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ServiceManage.OnVpnListenerCall {
    private MainActivity mMainActivity;
    private Button mConnectBtn;
    private TextView mStatus, mTimeLimit;
    private boolean mTimeLimitVisible = true;

    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * Takes effect when the page's views are made.
     */
    public void setTimeLimitVisible(boolean visible) {
        mTimeLimitVisible = visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mConnectBtn = view.findViewById(R.id.connect);
        mConnectBtn.setOnClickListener(this);
        mStatus = view.findViewById(R.id.status);
        mTimeLimit = view.findViewById(R.id.time_limit);
        mTimeLimit.setVisibility(mTimeLimitVisible ? View.VISIBLE : View.GONE);
        ServiceManage.getInstance().setVpnListenerCall(this);
        // Runs once here so the button matches a VPN that is already running when the page is
        // made.
        refreshThunderSurfBtnStyle();
        return view;
    }

    /**
     * Shows the connect button for the VPN's state, in ThunderSurf's colours on that flavour.
     */
    public void refreshThunderSurfBtnStyle() {
        // Callbacks can come before the view exists; in that case there is no button to style.
        if (mConnectBtn == null) {
            return;
        }
        boolean working = ServiceManage.getInstance().isVpnWorking();
        mConnectBtn.setText(working ? "Disconnect" : "Connect");
        // When the VPN is working, one colour is used whatever the flavour; otherwise the flavour
        // picks between the other two.
        mConnectBtn.setBackgroundColor(working ? 0xFF2E7D32 : ToolUtils.isThunderSurf() ? 0xFF2196F3 : 0xFF1E5AA8);
    }

    @Override
    public void onClick(View v) {
        // The click toggles by asking ServiceManage for the current state rather than keeping a
        // stored flag, so it cannot drift from it.
        if (ServiceManage.getInstance().isVpnWorking()) {
            ServiceManage.getInstance().stopVPN();
        } else {
            ServiceManage.getInstance().startVPN();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceManage.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartActivityForResult(Intent intent, int requestCode) {
        // ServiceManage asks for this when it needs an activity result; the result comes back
        // through onActivityResult above.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStartVpnPrepareComplete() {
        // Reads the user data last stored in UserManager for the device counts and the plan.
        UserDetail user = UserManager.getUserData();
        mMainActivity.refreshInUseDevices(user.have_access_count, user.device_count);
        // A user with no plan keeps whatever time-limit text the view already had.
        if (user.plan != null) {
            mTimeLimit.setText("Time limit: " + user.plan.expire);
        }
    }

    @Override
    public void onStartVpn() {
        mStatus.setText("Connecting...");
    }

    @Override
    public void onStartVpnSuccess() {
        mStatus.setText("Connected");
        refreshThunderSurfBtnStyle();
    }

    @Override
    public void onStartVpnFail(int errorCode, String errorMessage) {
        // Code 2 opens the plan dialog with NEWPLAN and code 3 with GETPLAN; any other code shows
        // a toast. In every case the status shows the message.
        if (errorCode == 2) {
            mMainActivity.PlanDialog(errorMessage, ServiceManage.NEWPLAN);
        } else if (errorCode == 3) {
            mMainActivity.PlanDialog(errorMessage, ServiceManage.GETPLAN);
        } else {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
        mStatus.setText(errorMessage);
    }

    @Override
    public void onVpnClose() {
        mStatus.setText("Disconnected");
        refreshThunderSurfBtnStyle();
    }
}
