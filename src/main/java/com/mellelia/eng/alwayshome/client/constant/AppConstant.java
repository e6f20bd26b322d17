package com.mellelia.eng.alwayshome.client.constant;

public class AppConstant {
    public static final String protoType = "http://";
    /** The account server, host:port. The system property alwayshome.host points it elsewhere. */
    public static String host = System.getProperty("alwayshome.host", "localhost:8080");
    /** This device's id, set at app start. */
    public static String device_id;
}
