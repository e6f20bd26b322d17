package com.mellelia.eng.alwayshome.client.model;

public class UserConfigurationInfo {
    /** The account connects through the user's own home device. */
    public boolean homeproxy;
    /** That home device is online. */
    public boolean online;

    public boolean isHomeproxy() {
        return homeproxy;
    }

    public boolean isHomeproxyOffline() {
        return homeproxy && !online;
    }
}
