/*
 * Runs the login screen. The login button stays enabled only while the email passes
 * checkEmailValid and the password is not empty. logIn runs a chain of nested API callbacks: it
 * logs in, fetches the user's visiophones, picks the first one, fetches its details and then the
 * user profile, saves the user and calls objectsManager.checkVisiophones. No step of the chain
 * opens the home screen; onHistoryLoaded does that when a HAS_LOADED_HISTORY or HAS_LOADED_HOME
 * event arrives while the activity is started. Each failure shows a snackbar and re-enables the
 * inputs, and a user with no visiophone is sent to NoHiActivity.
 */
package com.veltenix.appli;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.dialogfragment.PasswordEditDialogFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.model.VisiophoneObjectModel;
import com.veltenix.appli.utils.ActionBarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions.RxPermissions;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class LogInActivity extends ConnexionActivity {
    private static final String TAG = "LogInActivity";
    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Injection must happen before userManager is read a few lines below.
        MainApplication.getComponent().inject(this);

        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());

        Button signUpButton = findViewById(R.id.bt_sign_up);
        signUpButton.setOnClickListener(this);

        passwordEditText = findViewById(R.id.login_password);
        passwordEditText.setOnEditorActionListener(this);
        passwordEditText.addTextChangedListener(this);

        // In onClick, login_signup opens the forgotten-password dialog, while bt_sign_up opens
        // CGUActivity.
        View passwordForgotten = findViewById(R.id.login_signup);
        passwordForgotten.setOnClickListener(this);

        // A previously saved user pre-fills the email field, so a returning user only has to type
        // the password.
        if (userManager.getCurrentUser() != null) {
            if (!userManager.getCurrentUser().getEmail().isEmpty()) {
                emailEditText.setText(userManager.getCurrentUser().getEmail());
            }
        }

        topBar.setSegments(1, 1);
    }

    @Override
    protected int getConnexionContentView() { return R.layout.login_activity; }

    @Override
    public void onClick(View v) {
        // R.id.button runs the same checks as the keyboard action on the password field.
        switch (v.getId()) {
            case R.id.login_signup:
                PasswordEditDialogFragment.newInstance(v.getResources().getString(R.string.password_forgot_password)).show(getSupportFragmentManager(), null);
                break;
            case R.id.bt_sign_up:
                startActivity(new Intent(this, CGUActivity.class));
                break;
            case R.id.button:
                checksBeforeLogIn();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the editor action, so on the email field an invalid address
        // stops the keyboard from moving on. On the password field, returning false lets the
        // default handling go on after the login attempt.
        switch (v.getId()) {
            case R.id.login_password:
                checksBeforeLogIn();
                return false;
            case R.id.email:
                return !checkEmailValid(true);
        }
        return false;
    }

    @Override
    protected void updateButtonState() {
        // The text is not trimmed, so a single space counts as a password. This check runs with
        // checkEmailValid(false), while login attempts pass true.
        if (checkEmailValid(false) && !passwordEditText.getText().toString().isEmpty()) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    /**
     * Both conditions are needed: pressing enter on the password field reaches here even while
     * updateButtonState keeps the button disabled, for instance with an empty password.
     */
    private void checksBeforeLogIn() {
        if (checkEmailValid(true)) {
            if (button.isEnabled()) {
                logIn();
            }
        }
    }

    private void checkPermissions() {
        RxPermissions.getInstance(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        logIn();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean success) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent veltenixEvent) {
        if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY || veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME) {
            // The conference is created only if none exists yet; otherwise the existing one is
            // reused when either load event arrives.
            if (MainApplication.getApplication().conference == null) {
                MainApplication.getApplication().initializeConference();
            }
            Intent intent = new Intent(this, HiActivity.class);
            // Clearing the task drops the login screen and anything under it, so Back from
            // HiActivity does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started: events posted while stopped are missed, and unregistering
        // in onStop keeps each register paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void allowUserInteractions(boolean allow) {
        // Called with false while a request runs and with true on each failure path, so the user
        // cannot start a second login in the meantime.
        button.setEnabled(allow);
        passwordEditText.setEnabled(allow);
        emailEditText.setEnabled(allow);
    }

    private void logIn() {
        allowUserInteractions(false);
        // The values are read once here; the nested callbacks use these copies, including email
        // for the saved user.
        String email = getEmail();
        String password = passwordEditText.getText().toString();
        MainApplication.getApplication().veltenixAPI.logIn(email, password, new VeltenixAPI.LoginCallback() {
            @Override
            public void onSuccess() {
                MainApplication.getApplication().veltenixAPI.userService().getVisiophones(new VeltenixAPI.ResponseCallback<Responses.UsersVisophones>() {
                            @Override
                            public void onSuccess(Responses.UsersVisophones returnValue) {
                                // Only the first vuid is used; any other visiophones on the
                                // account are ignored here.
                                if (!returnValue.visiophones.isEmpty()) {
                                    String vuid = returnValue.visiophones.get(0);

                                    // The current visiophone is set from the bare vuid at once,
                                    // then replaced below with one built from the fetched _id.
                                    objectsManager.setCurrentVisophone(new VisiophoneObjectModel(vuid));

                                    MainApplication.getApplication().veltenixAPI.visiophoneService().get(vuid, new VeltenixAPI.ResponseCallback<Responses.Visiophone>() {
                                        @Override
                                        public void onSuccess(Responses.Visiophone visiophoneResponse) {
                                            Log.i(TAG, "visiophoneService get success !");
                                            MainApplication.getApplication().veltenixAPI.userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
                                                @Override
                                                public void onSuccess(Responses.User userResponse) {
                                                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getApplicationContext());
                                                    // The security flag treats null as enabled:
                                                    // !Boolean.FALSE.equals gives true for TRUE and for
                                                    // null, and false only for FALSE. hasChangedPlan is
                                                    // carried over from the locally stored user, not
                                                    // from the response.
                                                    UserObject currentUser = new UserObject(userResponse._id, userResponse.username, email, !Boolean.FALSE.equals(userResponse.isSecurityCodeEnabled), sharedPreferencesManager.getCurrentUser().isHasChangedPlan());
                                                    objectsManager.setCurrentVisophone(new VisiophoneObjectModel(visiophoneResponse._id));

                                                    userManager.saveUser(currentUser);

                                                    // A missing description is filled with a default and
                                                    // sent back. The update runs on its own and its
                                                    // result is only logged, so the chain does not wait
                                                    // for it.
                                                    if (visiophoneResponse.description == null) {
                                                        visiophoneResponse.description = "My Hi)";
                                                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(vuid, visiophoneResponse, new VeltenixAPI.SuccessCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                Log.i(TAG, "logIn: OK, starting Home activity...");
                                                            }

                                                            @Override
                                                            public void onFailure(Throwable e) {
                                                                Log.e(TAG, "logIn: onFailure update...");
                                                            }
                                                        });
                                                    }
                                                    Log.d(TAG, "currentVisiophone: " + objectsManager.getCurrentVisophone());

                                                    // This is the last step of a successful chain;
                                                    // moving on to HiActivity is left to
                                                    // onHistoryLoaded.
                                                    objectsManager.checkVisiophones();
                                                }

                                                @Override
                                                public void onFailure(Throwable e) {
                                                    errorOccurred = false;
                                                    Log.e(TAG, "userService get failed !", e);
                                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
                                                    allowUserInteractions(true);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            errorOccurred = false;
                                            Log.e(TAG, "visiophoneService get failed !", e);
                                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
                                            allowUserInteractions(true);
                                        }
                                    });
                                } else {
                                    errorOccurred = false;
                                    Log.e(TAG, "User has no visiophones !");
                                    allowUserInteractions(true);

                                    // With no visiophone there is nothing to load, so the user
                                    // goes to NoHiActivity and this screen closes.
                                    Intent nextIntent = new Intent(LogInActivity.this, NoHiActivity.class);
                                    startActivity(nextIntent);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                errorOccurred = false;
                                Log.e(TAG, "userService getVisiophones failed !", e);
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
                                allowUserInteractions(true);
                            }
                        }
                );
            }

            @Override
            public void onFailure(Throwable e) {
                errorOccurred = false;
                Log.e(TAG, "Login failed !", e);
                // A message starting with 401 is treated as bad credentials. A null message or any
                // other text gets the generic retry snackbar, and the null check keeps startsWith
                // from being called on null.
                if (e.getMessage() != null && e.getMessage().startsWith("401")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.wrong_Password), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
                }
                allowUserInteractions(true);
            }
        });
    }
}
