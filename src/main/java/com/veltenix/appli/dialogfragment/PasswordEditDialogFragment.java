/*
 * Sends one of two password requests to the user service, chosen by the ASK_FOR_EMAIL argument.
 * With the flag false (the id-based factory), the dialog shows a PIN-change message, OK is enabled
 * at once, and passwordForgot is called with the signed-in user's email. With the flag true (the
 * title-based factory), an email field appears and OK stays disabled until the typed text matches
 * Android's email pattern. That text is then sent lower-cased. Injection in onCreateView must run
 * before userManager is read, and in both modes success closes the dialog while failure shows a
 * retry Snackbar.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.UserManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import javax.inject.Inject;

public class PasswordEditDialogFragment extends BasePrefEditDialogFragment implements TextWatcher {

    private static final String ASK_FOR_EMAIL = "ASK_FOR_EMAIL";
    private static final String TAG = PasswordEditDialogFragment.class.getSimpleName();

    private boolean askForEmail;
    private String email;
    private EditText etEmail;
    @Inject
    UserManager userManager;

    public PasswordEditDialogFragment() {
    }

    public static PasswordEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        PasswordEditDialogFragment fragment = new PasswordEditDialogFragment();
        args.putBoolean(ASK_FOR_EMAIL, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds its own Bundle instead of using the base arguments, holding only the title and the
     * flag, so no parameter id is stored.
     */
    public static PasswordEditDialogFragment newInstance(String dialogTitle) {
        PasswordEditDialogFragment fragment = new PasswordEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        args.putBoolean(ASK_FOR_EMAIL, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Injection has to come before the next line, which dereferences userManager.
        MainApplication.getComponent().inject(this);
        // Cached here because the reset request sends this account address rather than anything
        // typed.
        email = userManager.getCurrentUser().getEmail();
        if (root != null) {
            TextView tvInfo = root.findViewById(R.id.info);
            etEmail = root.findViewById(R.id.email);
            etEmail.addTextChangedListener(this);
            Bundle args = getArguments();
            if (args != null) {
                askForEmail = args.getBoolean(ASK_FOR_EMAIL, false);
                if (askForEmail) {
                    //set email edit text for input
                    etEmail.setVisibility(View.VISIBLE);
                    tvInfo.setText(R.string.enter_valid_email);
                    // Stays disabled until afterTextChanged sees text that passes checkEmailValid.
                    button.setEnabled(false);
                } else {
                    etEmail.setVisibility(View.GONE);
                    tvInfo.setText(R.string.change_pin_message);
                    button.setEnabled(true);
                }
            }
        }
        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_password;
    }

    /**
     * Returns whether the field's current text matches Patterns.EMAIL_ADDRESS. With withMessage
     * set, a rejected text also gets a long Snackbar naming it, shown only while the view exists.
     * Typing passes false, so no message appears on each keystroke.
     */
    private boolean checkEmailValid(boolean withMessage) {
        String email = etEmail.getText().toString();
        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!validEmail) {
            if (withMessage) {
                String message = getString(R.string.invalid_email, email);
                View root = getView();
                if (root != null) {
                    Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
                }
            }
        }

        return validEmail;
    }

    private void requestResetPassword() {
        Log.i(TAG, "requestResetPassword: ");
        VeltenixAPI api = MainApplication.getApplication().veltenixAPI;
        // Sends the cached account email. Success closes the dialog; failure keeps it open and
        // shows a retry Snackbar if the view still exists.
        api.userService().passwordForgot(email, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "userService passwordForgot success");
                dismiss();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "userService passwordForgot failed !", e);
                View root = getView();
                if (root != null) {
                    Snackbar.make(root, getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void requestForgetPassword() {
        String input = etEmail.getText().toString();
        // Lower-cased before being sent, the same in every locale.
        String email = input.toLowerCase(Locale.ROOT);
        Log.i(TAG, "requestForgetPassword: for email:" + email);
        if (checkEmailValid(true)) {
            VeltenixAPI api = MainApplication.getApplication().veltenixAPI;
            api.userService().passwordForgot(email, new VeltenixAPI.SuccessCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "userService passwordForgot success");
                    dismiss();
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e(TAG, "userService passwordForgot failed !", e);
                    View root = getView();
                    if (root != null) {
                        Snackbar.make(root, getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick: askForEmail=" + askForEmail);
        // The request is asynchronous, so the base click handling runs right after it starts,
        // before any callback result arrives.
        if (askForEmail) requestForgetPassword();
        else requestResetPassword();
        super.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-checks silently on every edit, so OK follows the field's validity.
        button.setEnabled(checkEmailValid(false));
    }
}
