/*
 * Installs custom views in an AppCompat action bar with zero elevation. setActionBar builds an
 * ActionBarView from the current visiophone held by VeltenixObjectsManager, choosing a plan image
 * and an upgrade flag from its subscription plan. The other methods inflate a centred title layout
 * and fill it from a string resource or a fixed icon text. Every method does nothing when the
 * action bar is null.
 */
package com.veltenix.appli.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.veltenix.appli.R;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.SubscriptionObject;
import com.veltenix.appli.view.ActionBarView;

public class ActionBarUtils {

    /**
     * Same as the full overload with disableShowingTitle false, so no up arrow is shown.
     */
    public static void setActionBar(ActionBar actionBar, VeltenixObjectsManager veltenixObjectsManager, Context context, boolean isMain, boolean canSetNameVisiophone) {
        setActionBar(actionBar, veltenixObjectsManager, context, isMain, canSetNameVisiophone, false);
    }
    public static void setActionBar(ActionBar actionBar, VeltenixObjectsManager veltenixObjectsManager, Context context, boolean isMain, boolean canSetNameVisiophone, boolean disableShowingTitle) {

        if (actionBar != null) {

            actionBar.setElevation(0);

            // True adds the home-as-up arrow next to the custom view; false shows the custom view
            // alone.
            if (disableShowingTitle) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            actionBar.setHomeButtonEnabled(true);
            // The custom view is attached before the visiophone check, so with no current
            // visiophone the bar still shows an ActionBarView that initActionBar never fills.
            final ActionBarView actionBarView = new ActionBarView(context);
            actionBar.setCustomView(actionBarView);

            if (veltenixObjectsManager.getCurrentVisophone() == null) {
                return;
            }

            int planImage;
            if (veltenixObjectsManager.getCurrentVisophone().getSubscription() != null) {
                // fromPlan maps plan_id to a SubscriptionObject; an unknown id gives null, which
                // uses the basic plan image and skips setUpgrade.
                final SubscriptionObject subscriptionObject = SubscriptionUtils.fromPlan(veltenixObjectsManager.getCurrentVisophone().getSubscription().plan_id);
                if (subscriptionObject != null) {
                    planImage = subscriptionObject.getPlanImg();
                    // GOLD_4G, PRO and PRO_4G turn the upgrade offer off; any other known plan
                    // turns it on.
                    if (subscriptionObject == SubscriptionObject.GOLD_4G || subscriptionObject == SubscriptionObject.PRO || subscriptionObject == SubscriptionObject.PRO_4G) {
                        actionBarView.setUpgrade(false);
                    } else {
                        actionBarView.setUpgrade(true);
                    }
                } else {
                    planImage = R.drawable.plan_basic;
                }
            } else {
                planImage = R.drawable.plan_basic;
            }

            // An empty description is replaced by the fixed text "Hi)"; a non-empty one is shown
            // as is.
            actionBarView.initActionBar(!veltenixObjectsManager.getCurrentVisophone().getVisiophoneDescription().equals("") ? veltenixObjectsManager.getCurrentVisophone().getVisiophoneDescription() : "Hi)", planImage, isMain, canSetNameVisiophone);
        }
    }


    public static void setCenteredActionBarTitle(ActionBar actionBar, int titleId) {

        if (actionBar != null) {

            actionBar.setElevation(0);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // Inflates the shared title layout; its TextView with id title receives the string
            // resource.
            actionBar.setCustomView(R.layout.actionbar);
            ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(titleId);
        }
    }

    public static void setCenteredActionBarTitleHi(ActionBar actionBar) {
        // Passes the fixed text "P" to the icon layout's title view.
        setCenteredActionBarTitleIcon(actionBar, "P");
    }

    private static void setCenteredActionBarTitleIcon(ActionBar actionBar, String icon) {

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_icon);
            ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(icon);
        }
    }

    public static void setCenteredActionBarTitleForManagementAndFollowUp(ActionBar actionBar, int id) {

        if (actionBar != null) {

            actionBar.setElevation(0);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(id);
            ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBar.getThemedContext().getResources().getDimension(R.dimen.management_followup_title));
        }
    }
}
