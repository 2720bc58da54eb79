package com.veltenix.appli.utils;

import com.veltenix.appli.model.SubscriptionObject;

public class SubscriptionUtils {

    /**
     * Matches type case-insensitively and returns null when nothing matches, including for a null
     * plan.
     */
    public static SubscriptionObject fromPlan(String plan) {

        for (SubscriptionObject direction : SubscriptionObject.values()) {
            if (direction.getType().equalsIgnoreCase(plan)) {
                return direction;
            }
        }
        return null;
    }
}
