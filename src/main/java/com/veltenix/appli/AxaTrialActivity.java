/*
 * Tapping OK asks the subscription service to set a trial for the current device's identifier. On
 * success it shows a confirmation snackbar and then takes the same route as the ignore button.
 * Ignoring starts HiActivity in a fresh task and finishes this screen. Dagger injection runs
 * before the layout is set, and ButterKnife binds after it, so btOkTrial exists when the snackbars
 * use it as their anchor.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.ActionBarUtils;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * A screen offering to start a trial subscription for the current Hi
 */
public class AxaTrialActivity extends AppCompatActivity {

    @BindView(R.id.btOkTrial) Button btOkTrial;

    @Inject UserManager userManager;
    @Inject VeltenixObjectsManager objectsManager;

    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any use of the managers; onNextClick reads objectsManager to
        // get the current device.
        MainApplication.getComponent().inject(this);
        setContentView(R.layout.axa_trial_activity);

        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btIgnoreAxa)
    public void onIgnoreClick() {
        Intent intentToHome = new Intent(this, HiActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity in the current task, so back
        // from HiActivity cannot return here.
        intentToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentToHome);
        finish();
    }

    @OnClick(R.id.btOkTrial)
    public void onNextClick() {

        // The request runs with a callback. On failure the user stays on this screen with an error
        // snackbar and can tap OK again.
        MainApplication.getApplication().veltenixAPI.subscriptionService().setTrial(objectsManager.getCurrentVisophone().getVuid(),
                new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Snackbar.make(btOkTrial, getString(R.string.address_success), Snackbar.LENGTH_LONG).show();
                onIgnoreClick();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Snackbar.make(btOkTrial, getString(R.string.error_try_again), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
