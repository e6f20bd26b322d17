/*
 * Extends the web view screen so it also starts the VPN through ServiceManage and acts as its
 * listener. It registers itself in onCreate before starting, opens any activity that ServiceManage
 * asks for and passes the result back. Of the status callbacks only failure shows anything, as a
 * toast.
 */
package com.mellelia.eng.alwayshome.client.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mellelia.eng.alwayshome.client.user.activity.ReferralActivity;
import com.mellelia.eng.alwayshome.sdk.ServiceManage;

/**
 * The sharing device's screen: the page of the "url" extra, while it shares its connection
 * through ServiceManage.
 */
public class HpMainActivity extends ReferralActivity implements ServiceManage.OnVpnListenerCall {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before startVPN so the start's callbacks, including any request to open an activity,
        // reach this screen.
        ServiceManage.getInstance().setVpnListenerCall(this);
        if (!ServiceManage.getInstance().isVpnWorking()) {
            ServiceManage.getInstance().startVPN();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to ServiceManage, which issued the request through
        // onStartActivityForResult.
        ServiceManage.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStartVpnFail(int errorCode, String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartVpnPrepareComplete() {
    }

    @Override
    public void onStartVpn() {
    }

    @Override
    public void onStartVpnSuccess() {
    }

    @Override
    public void onVpnClose() {
    }
}
