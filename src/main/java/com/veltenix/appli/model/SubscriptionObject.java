/*
 * Ties each lowercase plan id string to the drawable used as its badge.
 */
package com.veltenix.appli.model;

import com.veltenix.appli.R;

/**
 * The plans of a visiophone's subscription, by their plan_id, with the badge each shows.
 */
public enum SubscriptionObject {
    BASIC("basic", R.drawable.plan_basic),
    SILVER_WIFI("silver_wifi", R.drawable.plan_silver_wifi),
    GOLD_WIFI("gold_wifi", R.drawable.plan_gold_wifi),
    GOLD_4G("gold_4g", R.drawable.plan_gold_4g),
    PRO("pro", R.drawable.plan_pro),
    PRO_4G("pro_4g", R.drawable.plan_pro_4g);

    /**
     * The plan id text. No lookup method is defined here, so matching a server value against it is
     * left to callers.
     */
    private final String type;
    private final int planImg;

    SubscriptionObject(String type, int planImg) {
        this.type = type;
        this.planImg = planImg;
    }

    public String getType() {
        return type;
    }

    public int getPlanImg() {
        return planImg;
    }
}
