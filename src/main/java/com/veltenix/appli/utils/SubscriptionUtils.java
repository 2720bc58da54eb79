/*
 * Returns the first SubscriptionObject, in declaration order, whose type equals plan ignoring
 * case, else null.
 */
package com.veltenix.appli.utils;

import com.veltenix.appli.model.SubscriptionObject;

public class SubscriptionUtils {

    public static SubscriptionObject fromPlan(String plan) {

        for (SubscriptionObject subscription : SubscriptionObject.values()) {
            if (subscription.getType().equalsIgnoreCase(plan)) {
                return subscription;
            }
        }
        return null;
    }
}
