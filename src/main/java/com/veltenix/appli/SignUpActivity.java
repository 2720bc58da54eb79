/*
 * Drives the sign-up screen by adding name, password and confirmation fields to the email field
 * and button inherited from ConnexionActivity. updateButtonState enables the button only when
 * every check passes without messages. Pressing the button, or the editor action on the
 * confirmation field, runs the same checks with error snackbars. It then asks the user service
 * whether the email is taken and, if not, calls logInNewOrphanUser and moves to NoHiActivity on
 * success. allowUserInteractions(false) locks the form while requests run, and every failure path
 * unlocks it. A HAS_LOADED_HISTORY event, delivered only between onStart and onStop, instead opens
 * HiActivity in a fresh task.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.presentation.SignUpData;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.VisiophoneBindingUtils;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpActivity extends ConnexionActivity {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    private VisiophoneBindingUtils visiophoneBindingUtils;
    private EditText nameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());

        nameEditText = findViewById(R.id.signup_name);
        // The activity itself serves as text watcher and editor-action listener for these fields.
        nameEditText.addTextChangedListener(this);
        nameEditText.setOnEditorActionListener(this);

        passwordEditText = findViewById(R.id.signup_create_password);
        // No editor-action listener is set here, so the password field's keyboard action is not
        // handled by onEditorAction.
        passwordEditText.addTextChangedListener(this);

        confirmPasswordEditText = findViewById(R.id.signup_confirm_password);
        confirmPasswordEditText.addTextChangedListener(this);
        confirmPasswordEditText.setOnEditorActionListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent veltenixEvent){
        if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY){
            // The conference is created only once, so an existing one is kept.
            if (MainApplication.getApplication().conference == null){
                MainApplication.getApplication().initializeConference();
            }
            Intent i = new Intent(this, HiActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back cannot
            // return to sign-up.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, and EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                checksBeforeSignUp();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action and keeps focus on the field when its check fails;
        // false lets the default action run. For example, an empty name makes checkName return
        // false, so this returns true.
        switch (v.getId()){
            case R.id.signup_name:
                return !checkName(true);
            case R.id.email:
                return !checkEmailValid(true);
            case R.id.signup_confirm_password:
                // A mismatch consumes the action; a match runs the full submit checks and then
                // falls through to return false.
                if (!checkPasswordMatch(true)) return true;
                checksBeforeSignUp();
                break;
        }
        return false;
    }

    private boolean checkName(boolean showErrors) {
        // Only emptiness is tested, so a name of spaces counts as valid.
        boolean isValid = !nameEditText.getText().toString().isEmpty();
        if (!isValid && showErrors){
            String errorText = getString(R.string.error_fields_empty);
            Snackbar.make(findViewById(android.R.id.content), errorText, Snackbar.LENGTH_LONG).show();
        }
        return isValid;
    }

    private boolean checkPasswordMatch(boolean showErrors){
        boolean isValid;
        String password = passwordEditText.getText().toString();
        boolean isConfirm = password.equals(confirmPasswordEditText.getText().toString());
        // Two empty fields are equal but still rejected; "abc" and "abd" fail on the comparison.
        isValid = isConfirm && !password.isEmpty();

        if (!isValid && showErrors){
            String errorText = getString(R.string.password_no_match);
            Snackbar.make(findViewById(android.R.id.content), errorText, Snackbar.LENGTH_LONG).show();
        }
        return isValid;
    }

    private void checksBeforeSignUp(){
        // Checks run in order email, password, name and stop at the first failure, so at most one
        // error snackbar appears per attempt.
        if (!checkEmailValid(true)) return;
        if (!checkPasswordMatch(true)) return;
        if (!checkName(true)) return;
        signUp();

    }

    private void signUp(){
        // Locking the form first stops a second tap from starting another request while this one
        // is pending.
        allowUserInteractions(false);

        final String userEmail = getEmail();

        SignUpData data = new SignUpData(userEmail, passwordEditText.getText().toString(), userEmail, nameEditText.getText().toString(), null, false);

        Log.i(TAG, "signUp: new user:" + data.toString());

        MainApplication.getApplication().veltenixAPI.userService().
                exists(userEmail, new VeltenixAPI.ResponseCallback<Responses.Exists>() {
                    @Override
                    public void onSuccess(Responses.Exists response) {
                        // A taken email unlocks the form and returns before any user is created.
                        if (response.exists) {
                            Log.e(TAG, "ERROR email already registered");

                            allowUserInteractions(true);

                            Snackbar.make(findViewById(android.R.id.content),
                                    userEmail + ": " + getString(R.string.email_already_used),
                                    Snackbar.LENGTH_LONG).show();

                            return;
                        }
                        Log.i(TAG, "user email is available, continuing...");
                        // The fields are read again here rather than captured earlier; they were
                        // disabled at submit, so the user cannot have edited them in between.
                        MainApplication.getApplication().veltenixAPI.logInNewOrphanUser(
                                nameEditText.getText().toString(),
                                userEmail,
                                passwordEditText.getText().toString(),
                                userEmail,
                                null,
                                new VeltenixAPI.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.i(TAG, "signUp: new admin user : goto next installation activity");
                                        Intent noHiActivity = new Intent(SignUpActivity.this, NoHiActivity.class);
                                        startActivity(noHiActivity);
                                        // Unlike the history path, no task flags are set; finish
                                        // only removes this screen from the back stack.
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        Log.e(TAG, "logInNewOrphanUser", throwable);
                                        Snackbar.make(findViewById(android.R.id.content),
                                                getString(R.string.try_again),
                                                Snackbar.LENGTH_LONG).show();
                                        allowUserInteractions(true);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "sign up Error:", throwable);
                        Snackbar.make(findViewById(android.R.id.content),
                                getString(R.string.try_again),
                                Snackbar.LENGTH_LONG).show();
                        allowUserInteractions(true);
                    }
                }
        );

    }

    @Override
    public void allowUserInteractions(boolean allow){
        nameEditText.setEnabled(allow);
        passwordEditText.setEnabled(allow);
        emailEditText.setEnabled(allow);
        confirmPasswordEditText.setEnabled(allow);
        // Unlocking recomputes the button from the current fields instead of simply enabling it,
        // while locking always disables it.
        if (allow) updateButtonState(); else button.setEnabled(false);
    }

    @Override
    protected void updateButtonState() {
        // The checks run with showErrors false so no snackbars appear, and && skips the later
        // checks once one fails.
        boolean fieldsValid = checkEmailValid(false) && checkPasswordMatch(false) && checkName(false);
        button.setEnabled(fieldsValid);
    }

    @Override
    protected int getConnexionContentView() {
        // The returned layout must contain signup_name, signup_create_password and
        // signup_confirm_password, because onCreate looks them up and calls methods on them with
        // no null checks.
        return R.layout.signup_activity;
    }
}
