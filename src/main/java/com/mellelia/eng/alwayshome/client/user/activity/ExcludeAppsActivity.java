package com.mellelia.eng.alwayshome.client.user.activity;

import com.mellelia.eng.alwayshome.client.constant.AppConstant;

/**
 * The server's manage page, where apps are excluded from the VPN.
 */
public class ExcludeAppsActivity extends ReferralActivity {

    @Override
    protected String getUrl() {
        String url = super.getUrl();
        return url != null ? url : AppConstant.protoType + AppConstant.host + "/manage/";
    }
}
