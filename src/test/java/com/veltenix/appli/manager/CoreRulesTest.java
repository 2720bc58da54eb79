/*
 * Checks two core rules under Robolectric. A saved user and the current vuid must be read back by
 * new SharedPreferencesManager and UserManager objects built on the same Context, and logging out
 * must clear the user but keep its email. SubscriptionUtils.fromPlan must match a plan name
 * whatever its case, and return null for an unknown or null plan.
 */
package com.veltenix.appli.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veltenix.appli.model.SubscriptionObject;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.utils.SubscriptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void userAndCurrentVuidSurviveARestartAndLogOutKeepsOnlyTheEmail() {
        // Every manager below is built again from this one application Context, so each assert
        // reads only what went through the preferences, never a manager's in-memory state.
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        new UserManager(preferences).saveUser(new UserObject("u1", "Ann", "ann@example.com", true, true));
        preferences.saveVuid("VUID1");

        // A new manager over a new preferences object acts as an app restart.
        UserManager restarted = new UserManager(new SharedPreferencesManager(context));
        assertEquals("u1", restarted.getCurrentUser().getUserID());
        assertEquals("Ann", restarted.getCurrentUser().getUsername());
        assertTrue(restarted.getCurrentUser().isSecurityCodeEnabled());
        assertTrue(restarted.getCurrentUser().isHasChangedPlan());
        assertEquals("VUID1", new SharedPreferencesManager(context).getVuid());

        // The next line reads through yet another new manager, so the kept email and the emptied
        // username, ID and plan flag must all have been written to the preferences.
        restarted.doLogOut();
        UserObject afterLogOut = new UserManager(new SharedPreferencesManager(context)).getCurrentUser();
        assertEquals("ann@example.com", afterLogOut.getEmail());
        assertEquals("", afterLogOut.getUsername());
        assertEquals("", afterLogOut.getUserID());
        assertFalse(afterLogOut.isHasChangedPlan());
    }

    @Test
    public void aPlanMapsToItsSubscriptionIgnoringCaseAndAnUnknownPlanToNone() {
        // "GOLD_4g" mixes upper and lower case, so this passes only if the lookup ignores case.
        assertSame(SubscriptionObject.GOLD_4G, SubscriptionUtils.fromPlan("GOLD_4g"));
        assertSame(SubscriptionObject.BASIC, SubscriptionUtils.fromPlan("basic"));
        assertNull(SubscriptionUtils.fromPlan("platinum"));
        assertNull(SubscriptionUtils.fromPlan(null));
    }
}
