/*
 * Shows the signed-in user's account settings. onCreate injects the managers, sets the action bar
 * with an up arrow and fills the email field from the current user. The password row opens
 * PasswordEditDialogFragment and the security code row builds a CustomSettingsDialog with the user
 * manager.
 */
package com.veltenix.appli;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.dialogfragment.PasswordEditDialogFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.view.CustomSettingsDialog;

import javax.inject.Inject;

/**
 * The signed-in user's own settings: the account's email, a password reset mail and the security
 * code of the relay buttons.
 */
public class UserSettingsActivity extends AppCompatActivity {

    @Inject
    VeltenixObjectsManager objectsManager;
    @Inject
    UserManager userManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because the action bar setup reads objectsManager.
        MainApplication.getComponent().inject(this);
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.user_settings_activity);

        UserObject user = userManager.getCurrentUser();
        TextView tvEmail = findViewById(R.id.tvUserSettingsEmail);
        // With no current user the field shows empty text.
        tvEmail.setText(user != null ? user.getEmail() : "");
        findViewById(R.id.tvUserSettingsPassword).setOnClickListener(v ->
                PasswordEditDialogFragment.newInstance(getString(R.string.user_settings_password))
                        .show(getSupportFragmentManager(), null));
        findViewById(R.id.tvUserSettingsSecurityCode).setOnClickListener(v ->
                new CustomSettingsDialog(this, userManager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed and closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
