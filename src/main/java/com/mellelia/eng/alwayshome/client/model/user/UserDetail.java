package com.mellelia.eng.alwayshome.client.model.user;

import com.mellelia.eng.alwayshome.base.http.BaseHttpResponse;
import com.mellelia.eng.alwayshome.client.model.UserConfigurationInfo;
import com.mellelia.eng.alwayshome.client.model.goods.PlanDetail;

public class UserDetail {
    public User user;
    public PlanDetail plan;
    /** "Normal", "NoPlan" or "Expired". */
    public String plan_status;
    /** "true" while another device uses the service. */
    public String service_in_use;
    public BaseHttpResponse<UserConfigurationInfo> configuration;
    /** Handed on to the VPN service. */
    public String maintain, cloud, upgrade, ntsf, cloud_use_https;
    /** The devices in use and the plan's total. */
    public int have_access_count, device_count;

    public static class User {
        public String username;
    }
}
