/*
 * Shows the plan the current device now has after a subscription change and lets the user either
 * continue or go to the Wi-Fi setup screen. onCreate binds the views and injects the two managers
 * before checkPlan reads the plan, because checkPlan uses both. checkPlan sets the plan image and,
 * for some plans, reduces the screen to a single "next" button. Both button handlers and onStop
 * clear the user's changed-plan flag and save the user.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.SubscriptionObject;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.SubscriptionUtils;

import javax.inject.Inject;

public class SubscriptionChangedActivity extends AppCompatActivity {

    /**
     * Extra key that onChangeWifi sets to true on the Intent it starts, next to the
     * "onlyChangeWifi" extra.
     */
    public static String SUB_CHANGED_EVENT = "SUB_CHANGED_EVENT";
    private static final String TAG = SubscriptionChangedActivity.class.getSimpleName();
    @BindView(R.id.ivPlanChanged)
    ImageView ivPlanChanged;
    @BindView(R.id.tvPlanChanged4G)
    TextView tvPlanChanged;
    @BindView(R.id.btSubscriptionIgnore)
    Button btSubscriptionIgnore;
    @BindView(R.id.btSubscriptionChange)
    Button btSubscriptionChange;

    @Inject
    VeltenixObjectsManager objectsManager;
    @Inject
    UserManager userManager;

    /**
     * Plan resolved from the device's plan id in checkPlan. When it is null, the layout keeps its
     * defaults and only an error is logged.
     */
    SubscriptionObject currentSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_changed_activity);
        // Binding and injection must come before checkPlan, which touches ivPlanChanged and
        // objectsManager.
        ButterKnife.bind(this);
        MainApplication.getComponent().inject(this);
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, true, false);

        checkPlan();
    }

    @Override
    public void onStop() {
        // Clearing the flag here also covers leaving by Back or Home, where neither button handler
        // runs.
        userManager.getCurrentUser().setHasChangedPlan(false);
        userManager.saveUser();
        super.onStop();
    }

    private void checkPlan() {
        currentSubscription = SubscriptionUtils.fromPlan(objectsManager.getCurrentVisophone().getSubscription().plan_id);

        if (currentSubscription != null) {
            ivPlanChanged.setImageResource(currentSubscription.getPlanImg());

            // For the three plans listed, the change-Wi-Fi button and its text are hidden and the
            // remaining button is relabelled as "next". Every other plan keeps both buttons.
            switch (currentSubscription) {
                case BASIC:
                case GOLD_WIFI:
                case SILVER_WIFI:
                    btSubscriptionChange.setVisibility(View.GONE);
                    btSubscriptionIgnore.setText(getResources().getText(R.string.next_button));
                    tvPlanChanged.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            Log.e(TAG, "You should not be here");
        }
    }

    @OnClick(R.id.btSubscriptionIgnore)
    public void onIgnoreNext() {
        startActivity(new Intent(this, HiActivity.class));
        // finish() does not end this method, so the flag is still cleared and saved below. onStop
        // later saves the same cleared flag again.
        finish();
        userManager.getCurrentUser().setHasChangedPlan(false);
        userManager.saveUser();
    }

    @OnClick(R.id.btSubscriptionChange)
    public void onChangeWifi() {
        Intent intent = new Intent(this, WifiConnectionActivity.class);
        intent.putExtra(SUB_CHANGED_EVENT, true);
        // Second extra that is passed together with SUB_CHANGED_EVENT.
        intent.putExtra("onlyChangeWifi", true);
        startActivity(intent);
        finish();
        userManager.getCurrentUser().setHasChangedPlan(false);
        userManager.saveUser();
    }
}
