/*
 * Hosts a form that changes, disables or re-enables a 4-digit security code for the current user.
 * After the layout is inflated and bound, the view listens to its three code fields, and every
 * edit re-checks the input to decide whether the confirm button is enabled. Tapping confirm
 * chooses one of three userService calls: changeSecurityCode for a plain change,
 * changeSecurityCodeStatus with true to re-enable the code, or with false to disable it. On
 * success each callback dismisses through the listener, and on failure it re-enables the inputs.
 * The current user's securityCodeEnabled flag sets the starting layout, and the status calls
 * update that flag after they succeed.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.OnDismissDialogListener;
import com.google.android.material.snackbar.Snackbar;

public class ChangePinView extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Required length of every code field, checked both on the keyboard's Next action and when
     * validating the fields.
     */
    private static final int NB_DIGITS_PASSWORD = 4;
    @BindView(R.id.old_password)
    EditText actualPassword;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.confirm_password)
    EditText confirmPassword;
    @BindView(R.id.btConfirm)
    Button btConfirm;
    @BindView(R.id.switch_no_code)
    Switch switchNoCode;
    @BindView(R.id.tvForgotPinCode)
    TextView forgotPinCode;
    private final OnDismissDialogListener listener;
    private String TAG = "ChangePinView";
    private UserManager userManager;


    /**
     * userManager is assigned before init() because init reads the current user; listener is
     * assigned afterwards, which works because it is only used from clicks and asynchronous
     * callbacks.
     */
    public ChangePinView(final Context context, final OnDismissDialogListener listener, UserManager userManager) {
        super(context);
        this.userManager = userManager;
        MainApplication.getComponent().inject(this);
        init();
        this.listener = listener;
    }

    public void init() {
        // Inflation must come before ButterKnife.bind, since binding looks up the fields by id
        // inside the hierarchy inflated here.
        inflate(getContext(), R.layout.pref_edit_change_security_password, this);
        ButterKnife.bind(this);

        actualPassword.setOnEditorActionListener(this);
        actualPassword.addTextChangedListener(this);

        newPassword.setOnEditorActionListener(this);
        newPassword.addTextChangedListener(this);

        confirmPassword.setOnEditorActionListener(this);
        confirmPassword.addTextChangedListener(this);

        // With the code disabled, only the switch and the confirm button stay visible. If the
        // switch was unchecked, setChecked fires the bound listener, so switchNoCodeAction also
        // runs during init.
        if (!userManager.getCurrentUser().isSecurityCodeEnabled()) {
            actualPassword.setVisibility(GONE);
            switchNoCode.setChecked(true);
            newPassword.setVisibility(GONE);
            forgotPinCode.setVisibility(GONE);
            confirmPassword.setVisibility(GONE);
        }

    }


    @OnCheckedChanged(R.id.switch_no_code)
    public void switchNoCodeAction() {
        changeState();
        // The switch changes which fields must be filled.
        btConfirm.setEnabled(checkFieldsCorrects());
    }

    /**
     * Only toggles the new and confirm fields; the old-code field's visibility is left alone, so
     * it stays hidden when init has hidden it.
     */
    private void changeState() {

        if (switchNoCode.isChecked()) {
            newPassword.setVisibility(GONE);
            confirmPassword.setVisibility(GONE);
        } else {
            newPassword.setVisibility(VISIBLE);
            confirmPassword.setVisibility(VISIBLE);
        }

    }

    @OnClick(R.id.tvForgotPinCode)
    public void onForgotPin() {

        // Success shows a confirmation and closes the dialog; failure closes it silently.
        MainApplication.getApplication().veltenixAPI.userService().securityCodeForgot(new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                showMessage(getContext().getString(R.string.change_pin_message));
                listener.onDismiss();

            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onDismiss();

            }
        });
    }

    @OnClick(R.id.btConfirm)
    public void onConfirm() {

        checkMatchOldPassword();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // A Next press with the wrong length (for example "123") shows a warning and returns
            // true, which consumes the action so focus stays on this field.
            if (textView.getText().length() != NB_DIGITS_PASSWORD) {
                showMessage(R.string.must_be_4_digits);
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // "done" goes through the same path as tapping the confirm button, when it is enabled.
            if (btConfirm.isEnabled()) btConfirm.performClick();
        }
        // Returning false lets the editor perform its default action, such as moving focus on
        // Next.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in any of the three fields, so the button state always reflects the
        // current contents.
        btConfirm.setEnabled(checkFieldsCorrects());
    }

    private void showMessage(final int message) {
        // The Snackbar is attached to the root of the window holding this view; no message is
        // shown when there is no root.
        View rootView = getRootView();
        if (rootView != null)
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    private void showMessage(final String message) {
        Log.e(TAG, "showMessage: USE XML STRINGS");
        View rootView = getRootView();
        if (rootView != null)
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Disables the code when the switch is on; otherwise checks the two new codes
     * and sends the change (or re-enables the code when no old code is shown).
     */
    private void checkMatchOldPassword() {
        // The fields are locked while a request is in progress, and each outcome below unlocks
        // them again.
        if (!switchNoCode.isChecked()) {
            actualPassword.setEnabled(false);
            newPassword.setEnabled(false);
            confirmPassword.setEnabled(false);
            final String newPass = newPassword.getText().toString();
            // An empty new code sends nothing and only unlocks the fields.
            if (newPass.equals("")) {
                actualPassword.setEnabled(true);
                newPassword.setEnabled(true);
                confirmPassword.setEnabled(true);
            } else if (checkMatchNewPassword()) {

                btConfirm.setEnabled(false);
                // The old-code field is GONE only when init found the code disabled, so this
                // branch turns the code back on instead of changing it.
                if (actualPassword.getVisibility() == GONE) {
                    remakeCode();
                } else {
                    MainApplication.getApplication().veltenixAPI.userService().changeSecurityCode(actualPassword.getText().toString(), newPass, new VeltenixAPI.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            btConfirm.setEnabled(true);
                            actualPassword.setEnabled(true);
                            newPassword.setEnabled(true);
                            confirmPassword.setEnabled(true);
                            listener.onDismiss();
                            // Resets the form to the enabled-code layout: switch off, new and
                            // confirm fields shown, and the old-code field visible again.
                            switchNoCode.setChecked(false);
                            changeState();
                            actualPassword.setVisibility(VISIBLE);

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A rejected change clears the old code and focuses it for retyping,
                            // keeping the new codes.
                            actualPassword.setText("");
                            actualPassword.requestFocus();
                            showMessage(getContext().getString(R.string.wrong_Password));
                            btConfirm.setEnabled(true);
                            actualPassword.setEnabled(true);
                            newPassword.setEnabled(true);
                            confirmPassword.setEnabled(true);
                        }
                    });
                }
            } else {
                // The two new codes differ, so nothing is sent.
                showMessage(getContext().getString(R.string.wrong_Password));
                actualPassword.setEnabled(true);
                newPassword.setEnabled(true);
                confirmPassword.setEnabled(true);
            }
        } else {
            noPasswordAction();
        }
    }

    private void remakeCode() {
        actualPassword.setEnabled(false);
        btConfirm.setEnabled(false);
        // The confirm field's text is sent as the code to enable; checkMatchOldPassword has
        // already checked that it equals the new-code field.
        MainApplication.getApplication().veltenixAPI.userService().changeSecurityCodeStatus(confirmPassword.getText().toString(), true, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), "Ok !", Toast.LENGTH_LONG).show();
                btConfirm.setEnabled(false);
                listener.onDismiss();
                // The local flag is updated only after the server accepts, which keeps it
                // consistent with the next init.
                userManager.getCurrentUser().setSecurityCodeEnabled(true);
            }

            @Override
            public void onFailure(Throwable throwable) {
                String message = throwable.getMessage();
                Log.d(TAG, ":" + message);
                // The wrong-code message appears only when the error text contains "401"; other
                // failures just unlock the inputs.
                if (message != null && message.contains("401")) {
                    showMessage(R.string.wrong_Password);
                }
                actualPassword.setEnabled(true);
                newPassword.setEnabled(true);
                confirmPassword.setEnabled(true);
                btConfirm.setEnabled(true);

            }
        });
    }

    private void noPasswordAction() {
        // Disabling sends the old code with status false; the new and confirm fields were never
        // locked on this path, so the failure handler re-enables only the old field and the
        // button.
        actualPassword.setEnabled(false);
        btConfirm.setEnabled(false);

        MainApplication.getApplication().veltenixAPI.
                userService().changeSecurityCodeStatus(actualPassword.getText().toString(), false, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), "Ok !", Toast.LENGTH_LONG).show();
                btConfirm.setEnabled(true);
                listener.onDismiss();
                userManager.getCurrentUser().setSecurityCodeEnabled(false);

            }

            @Override
            public void onFailure(Throwable throwable) {
                String message = throwable.getMessage();
                Log.d(TAG, ":" + message);
                if (message != null && message.contains("401")) {
                    showMessage(R.string.wrong_Password);
                }

                actualPassword.setEnabled(true);
                btConfirm.setEnabled(true);

            }
        });

    }

    /**
     * Check if the two New Passwords typed by the user match
     *
     * @return true if match
     */
    private boolean checkMatchNewPassword() {
        // Two empty fields count as a match, but checkMatchOldPassword rejects an empty new code
        // before calling this.
        return newPassword.getText().toString().equalsIgnoreCase(confirmPassword.getText().toString());
    }

    /**
     * With the switch on, only the old code's length counts. Otherwise the form is invalid when
     * some field is not 4 long and the old field is visible or a new field is short. For example,
     * old "1234", new "5678" and confirm "567" is invalid; a hidden, empty old field with new and
     * confirm both "5678" is valid.
     */
    private boolean checkFieldsCorrects() {
        boolean valid;
        if (switchNoCode.isChecked()) {
            valid = true;
            if (actualPassword.getText().length() != NB_DIGITS_PASSWORD)
                valid = false;
        } else if ((actualPassword.getText().length() != NB_DIGITS_PASSWORD || newPassword.getText().length() != NB_DIGITS_PASSWORD
                || confirmPassword.getText().length() != NB_DIGITS_PASSWORD) && (actualPassword.getVisibility() != GONE || newPassword.getText().length() != NB_DIGITS_PASSWORD
                || confirmPassword.getText().length() != NB_DIGITS_PASSWORD)) {
            valid = false;
        } else
            valid = true;

        return valid;
    }

}
