package com.mellelia.eng.alwayshome.client.model.goods;

public class PlanDetail {
    public String id;
    public String name;
    public String price;
    /** The last day of a plan the user holds. */
    public String expire;
}
