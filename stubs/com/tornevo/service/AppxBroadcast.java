package com.tornevo.service;

/**
 * Stand-in for the VPN engine's broadcast message: the "APPXLIB" text "type,cmd,ret,info" that
 * AppxService sends. valid is false when the text doesn't parse.
 */
public class AppxBroadcast {
    public boolean valid;
    public int type, cmd, ret;
    public String info;

    public AppxBroadcast(String text) {
        String[] parts = text.split(",", 4);
        try {
            type = Integer.parseInt(parts[0]);
            cmd = Integer.parseInt(parts[1]);
            ret = Integer.parseInt(parts[2]);
            info = parts[3];
            valid = true;
        } catch (RuntimeException e) {
            valid = false;
        }
    }
}
