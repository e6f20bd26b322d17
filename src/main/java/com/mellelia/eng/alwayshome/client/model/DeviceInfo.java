package com.mellelia.eng.alwayshome.client.model;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public String device_id;

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }

    /**
     * The e-mail of this device's trial account, which the server names after the device id.
     */
    public String getTrialUserEmail() {
        return device_id + "@trial";
    }
}
