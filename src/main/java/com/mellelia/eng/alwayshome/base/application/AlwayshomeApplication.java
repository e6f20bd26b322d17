/*
 * Sets up process-wide state when the app starts and offers a broadcast limited to this package.
 * onCreate stores the instance for static access, starts the homing SDK, records the device id in
 * AppConstant, then starts the support chat. getInstance returns null until onCreate has run.
 */
package com.mellelia.eng.alwayshome.base.application;

import android.app.Application;
import android.content.Intent;

import com.mellelia.eng.alwayshome.client.constant.AppConstant;
import com.mellelia.eng.alwayshome.client.model.DeviceInfo;
import com.mellelia.eng.alwayshome.client.utils.HelpscoutUtils;
import com.mellelia.eng.alwayshome.sdk.HomingSdk;

public class AlwayshomeApplication extends Application {
    private static AlwayshomeApplication instance;

    public static AlwayshomeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HomingSdk.init(this);
        AppConstant.device_id = DeviceInfo.getDeviceInfo(this).device_id;
        HelpscoutUtils.init(this);
    }

    /**
     * Sends within this app only: receivers must hold the signature permission INNER_BROADCAST.
     */
    public void sendInnerBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent, getPackageName() + ".permission.INNER_BROADCAST");
    }
}
