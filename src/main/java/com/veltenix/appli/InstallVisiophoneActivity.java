/*
 * Walks the user through six installation pages, each showing one image and one text. What happens
 * when the user leaves depends on the isRegistering extra. Every page change goes through
 * gotoPage, which stores the step, moves the parent's circle indicator through
 * getCurrentStepNumber and shows or hides the skip button; next, skip and onBackPressed only
 * choose the target. In registering mode, leaving ends in showDoYouWantToInvite, then an optional
 * email invitation, then loadDataAndGoToHome. Within this class HiActivity is started only by
 * onHistoryLoaded, on a HAS_LOADED_HISTORY event received between onStart and onStop.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;

import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstallVisiophoneActivity extends InstallationActivity {

    private static final String TAG = "InstallVisiophoneActivity";
    @Inject
    VeltenixObjectsManager objectsManager;
    @Inject
    UserManager userManager;
    /**
     * One-based page number, 1 to 6 while a page is shown. The parent's onCreate reads it through
     * getCurrentStepNumber before this class's onCreate body goes on, so the initializer value is
     * what the indicator first shows.
     */
    private int currentInstallationStep = 1;
    private ImageView image;
    private TextView text1;
    private Button skipButton;

    /**
     * True only when the launching intent carries isRegistering=true. It switches the indicator
     * size and offset, the skip button and what leaving the pages does.
     */
    private boolean isRegistering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");

        // isRegistering must be known before the parent builds the step indicator
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                isRegistering = extras.getBoolean("isRegistering");
            }
        }

        super.onCreate(savedInstanceState);

        MainApplication.getComponent().inject(this);

        image = (ImageView) findViewById(R.id.image);
        text1 = (TextView) findViewById(R.id.text1);
        skipButton = findViewById(R.id.btn_skip);

        // Shows page 1 and moves the indicator, so it needs image, text1 and skipButton to have
        // been found just above.
        gotoPage(currentInstallationStep);

        // Outside registration the indicator is hidden, though the parent has already built it.
        if (!isRegistering) {
            findViewById(R.id.step_indicator).setVisibility(View.GONE);
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.i(TAG, "Current extras=");

                // The subscription screen opens on top, leaving this activity at page 1 beneath it
                // for when the user comes back.
                if (extras.getBoolean(InstallationActivity.SHOW_4G_BUY_FLOW, false)) {
                    Intent nextIntent = new Intent(this, SubscriptionWebViewActivity.class);
                    startActivity(nextIntent);
                }
            } else {
                Log.e(TAG, "onCreate: no extras");
            }
        } else {
            Log.e(TAG, "onCreate: intent is null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent veltenixEvent) {
        if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY) {
            Intent nextIntent = new Intent(this, HiActivity.class);
            // Clearing the task removes this and any earlier setup screens, so Back from
            // HiActivity does not return here.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(nextIntent);
            finish();
        }

    }

    @Override
    protected int getNbSteps() {
        // Registering mode shares the ten-dot indicator with the earlier setup screens; on its
        // own, only this activity's six pages are counted.
        return isRegistering ? STANDARD_TOTAL_STEPS : 6;
    }

    @Override
    protected int getCurrentStepNumber() {
        // Maps the one-based page to a zero-based dot. When registering, page 1 gives 1+3=4 and
        // page 6 gives 9, the last of ten dots. Otherwise page 1 gives 0 and page 6 gives 5, the
        // last of six.
        return isRegistering ? currentInstallationStep + 3 : currentInstallationStep - 1;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.install_visiophone_activity;
    }

    @Override
    protected Class<?> getNextActivity() {
        return HiActivity.class;
    }

    /**
     * The ids must name a drawable and a string resource; the views are found in onCreate, so this
     * must not run before that.
     */
    private void setCurrentData(int imageId, int textId) {
        Log.i(TAG, "setCurrentData: ");
        image.setImageResource(imageId);
        text1.setText(textId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so that events reach the activity only while it is started and
        // EventBus never sees a second register for the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void gotoPage(int step) {
        Log.i(TAG, "gotoPage: " + step);
        // Only pages 1 to 6 change the image and text. Page 7, reached by next from page 6, leaves
        // currentInstallationStep at 6 and calls goToHome. Any other value draws nothing new but
        // is still stored below.
        switch (step) {
            case 1:
                setCurrentData(R.drawable.tuto_install1, R.string.installation_step1);
                break;
            case 2:
                setCurrentData(R.drawable.tuto_install2, R.string.installation_step2);
                break;
            case 3:
                setCurrentData(R.drawable.tuto_install3, R.string.installation_step3);
                break;
            case 4:
                setCurrentData(R.drawable.tuto_install4, R.string.installation_step4);
                break;
            case 5:
                setCurrentData(R.drawable.tuto_install5, R.string.installation_step5);
                break;
            case 6:
                setCurrentData(R.drawable.tuto_install6, R.string.installation_step6);
                break;
            case 7:
                goToHome();
                return;
            default:
                break;
        }

        currentInstallationStep = step;

        setCurrentStep(getCurrentStepNumber());

        // Skip is offered on pages 1 to 5, and only in registering mode; on page 6 next already
        // leads to goToHome.
        if (step < 6 && isRegistering) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }

    public void next(View view) {
        Log.i(TAG, "next: ");
        // From page 6 this passes 7, which ends the pages in gotoPage.
        gotoPage(currentInstallationStep + 1);
    }

    public void skip(View view) {
        // Disabling the button stops repeat taps from stacking dialogs; Cancel in the invitation
        // dialog enables it again.
        view.setEnabled(false);
        goToHome();
    }

    @Override
    public void onBackPressed() {
        // On page 1 Back leaves the flow: in registering mode it starts the data load without the
        // invite question, otherwise the activity closes normally. On later pages it steps back
        // one page.
        if (currentInstallationStep == 1) {
            if (isRegistering) {
                loadDataAndGoToHome();
            } else {
                super.onBackPressed();
            }
        } else {
            gotoPage(currentInstallationStep - 1);
        }
    }

    private void goToHome() {
        // Outside registration nothing is loaded, so the activity just finishes and returns to
        // whatever started it.
        if (!isRegistering) {
            finish();
        } else {
            showDoYouWantToInvite();
        }
    }

    private void loadDataAndGoToHome() {
        // Starts loading for the current visiophone, with true as the second argument. This method
        // opens no activity; that is left to onHistoryLoaded.
        objectsManager.loadVeltenixObjects(objectsManager.getCurrentVisophone(), true);
    }

    private void showDoYouWantToInvite() {
        // The dialog cannot be cancelled, so the user must pick a button: Yes leads to the email
        // dialog, No straight to the data load.
        new AlertDialog.Builder(this)
                .setMessage(R.string.invite_another_person_to_hi)
                .setPositiveButton(R.string.yes_action, (dialog, which) -> showInvitationDialog())
                .setNegativeButton(R.string.no_action, (dialog, which) -> loadDataAndGoToHome())
                .setCancelable(false)
                .show();
    }

    private void showInvitationDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.email))
                .setView(input)
                .setPositiveButton("INVITE", (dialog, which) -> {
                    // Lowercasing with Locale.ROOT gives the same result whatever the device
                    // language.
                    String addEmailText = input.getText().toString().toLowerCase(Locale.ROOT);

                    ((ViewGroup) input.getParent()).removeViewInLayout(input);

                    // An invalid address shows a toast and opens a new dialog with a fresh empty
                    // field, so the typed text is not kept.
                    if (!Patterns.EMAIL_ADDRESS.matcher(addEmailText).matches()) {
                        Toast.makeText(this, getString(R.string.invalid_email, addEmailText), Toast.LENGTH_SHORT).show();
                        showInvitationDialog();
                        return;
                    }

                    dialog.dismiss();

                    // The invitation is sent for the current visiophone. Both outcomes go on to
                    // the data load, so a failed invite does not hold the user back.
                    String vuid = objectsManager.getCurrentVisophone().getVuid();
                    MainApplication.getApplication().veltenixAPI.visiophoneService().addUserInvitation(vuid, addEmailText, new VeltenixAPI.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            // The answer may come off the main thread, where a toast cannot be made.
                            runOnUiThread(() -> Toast.makeText(InstallVisiophoneActivity.this, R.string.invitation_sent, Toast.LENGTH_SHORT).show());
                            loadDataAndGoToHome();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e(TAG, "visiophoneService addUserInvitation failed !", e);
                            runOnUiThread(() -> Toast.makeText(InstallVisiophoneActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show());
                            loadDataAndGoToHome();
                        }
                    });
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    skipButton.setEnabled(true);
                })
                .setCancelable(false)
                .show();
    }
}
