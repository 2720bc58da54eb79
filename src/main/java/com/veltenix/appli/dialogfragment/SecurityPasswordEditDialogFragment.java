/*
 * Changes the four-digit security code through the user service. The current, new and confirmation
 * fields share this class as their text watcher and editor-action listener. OK is enabled only
 * while every field holds exactly four characters, and pressing it runs checkMatchOldPassword.
 * That method locks the fields, compares the new code with the confirmation, and sends the change
 * request only on a match. The callbacks unlock the fields, then either close the dialog or clear
 * the current code and show an error. The no-code switch gets its listener in onStart, so
 * onCreateView must already have found it.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.ParametersFragment;
import com.google.android.material.snackbar.Snackbar;

public class SecurityPasswordEditDialogFragment extends BasePrefEditDialogFragment implements EditText.OnEditorActionListener, TextWatcher {

    private static final String TAG = SecurityPasswordEditDialogFragment.class.getSimpleName();
    private static final int NB_DIGITS_PASSWORD = 4;
    private EditText actualPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Switch switchNoCode;

    public SecurityPasswordEditDialogFragment() {
    }

    /**
     * Stores the parameter for this id as a String under "value"; onCreateView in this class does
     * not read it back.
     */
    public static SecurityPasswordEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        SecurityPasswordEditDialogFragment fragment = new SecurityPasswordEditDialogFragment();
        args.putString("value", (String) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {

            actualPassword = root.findViewById(R.id.old_password);
            actualPassword.setOnEditorActionListener(this);
            actualPassword.addTextChangedListener(this);
            newPassword = root.findViewById(R.id.new_password);
            newPassword.setOnEditorActionListener(this);
            newPassword.addTextChangedListener(this);
            confirmPassword = root.findViewById(R.id.confirm_password);
            confirmPassword.setOnEditorActionListener(this);
            confirmPassword.addTextChangedListener(this);

            switchNoCode = root.findViewById(R.id.switch_no_code);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each toggle of the switch only writes a debug log.
        switchNoCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "hey: ici");

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_change_security_password;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled, and the base onClick is not called. The dialog therefore
        // closes only through dismiss in the success callback.
        switch (v.getId()) {
            case R.id.button:
                checkMatchOldPassword();
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next from a field that does not hold four characters shows a hint and returns true to
        // consume the action, which keeps focus in place. Done acts as OK when OK is enabled.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (v.getText().length() != NB_DIGITS_PASSWORD) {
                showMessage(R.string.must_be_4_digits);
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE && button.isEnabled()) {
            button.performClick();
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed after an edit in any of the three fields, since all of them share this
        // watcher. Lengths 4, 4 and 3 keep OK disabled.
        button.setEnabled(checkFieldsCorrects());
    }

    private void showMessage(int text) {
        View view = getView();
        if (view != null) Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    private void showMessage(String text) {
        // Logs at error level on every call, then shows the same short Snackbar as the resource-id
        // version.
        Log.e(TAG, "showMessage: USE XML STRINGS");
        View view = getView();
        if (view != null) Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }


    private void checkMatchOldPassword() {
        // The fields are locked first so they cannot change during the check or while the request
        // is pending. Every branch below unlocks them again.
        actualPassword.setEnabled(false);
        newPassword.setEnabled(false);
        confirmPassword.setEnabled(false);
        String newPasswordText = newPassword.getText().toString();
        // An empty new code ends with no message and the fields unlocked.
        if (!newPasswordText.equals("")) {
            if (checkMatchNewPassword()) {
                // OK also stays disabled until a callback re-enables it, so a second request
                // cannot start in the meantime.
                button.setEnabled(false);
                VeltenixAPI api = MainApplication.getApplication().veltenixAPI;
                api.userService().changeSecurityCode(actualPassword.getText().toString(), newPasswordText, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        button.setEnabled(true);
                        actualPassword.setEnabled(true);
                        newPassword.setEnabled(true);
                        confirmPassword.setEnabled(true);
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed change clears the current code and focuses it for retyping; the
                        // new and confirmation fields keep their text.
                        actualPassword.setText("");
                        actualPassword.requestFocus();
                        showMessage(getString(R.string.wrong_Password));
                        button.setEnabled(true);
                        actualPassword.setEnabled(true);
                        newPassword.setEnabled(true);
                        confirmPassword.setEnabled(true);
                    }
                });
            } else {
                // A mismatch between the new code and the confirmation shows the same
                // wrong-password message and sends nothing.
                showMessage(getString(R.string.wrong_Password));
                actualPassword.setEnabled(true);
                newPassword.setEnabled(true);
                confirmPassword.setEnabled(true);
            }
        } else {
            actualPassword.setEnabled(true);
            newPassword.setEnabled(true);
            confirmPassword.setEnabled(true);
        }
    }

    private boolean checkMatchNewPassword() {
        String newPass = newPassword.getText().toString();
        String confirmPass = confirmPassword.getText().toString();
        // The comparison ignores case, so "ab12" and "AB12" count as equal.
        return newPass.equalsIgnoreCase(confirmPass);
    }

    /**
     * Checks length only, so any four characters pass in each field.
     */
    private boolean checkFieldsCorrects() {
        return actualPassword.getText().length() == NB_DIGITS_PASSWORD
                && newPassword.getText().length() == NB_DIGITS_PASSWORD
                && confirmPassword.getText().length() == NB_DIGITS_PASSWORD;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
