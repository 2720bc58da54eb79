/*
 * Base screen for entering an email address; each subclass supplies the layout through
 * getConnexionContentView and decides when the button is enabled through updateButtonState.
 * onCreate sets the layout, injects the two managers, then wires the email field so each text
 * change calls updateButtonState. checkEmailValid lowercases the address and matches it against
 * the platform email pattern. When errorOccurred is set, back logs out, clears the current
 * visiophone's latest page, broadcasts a finish intent and closes.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.AllowUserInteraction;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.view.TopBarView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Left abstract without onEditorAction and onClick, so each concrete subclass must implement them;
 * the email field and button send their events there.
 */
public abstract class ConnexionActivity extends AppCompatActivity implements TextView.OnEditorActionListener,
        TextWatcher, View.OnClickListener, AllowUserInteraction {

    private static final String TAG = "ConnexionActivity";

    @Inject
    UserManager userManager;

    @Inject
    VeltenixObjectsManager objectsManager;

    TopBarView topBar;
    TextView title;
    EditText emailEditText;
    Button button;
    boolean errorOccurred; // TODO : what is the relevancy of this ? shouldn't errorOccured imply backPressed ?


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());

        // The layout must be in place before the findViewById calls below, or they return null.
        setContentView(getConnexionContentView());

        // Injection fills userManager and objectsManager, which are read only in onBackPressed.
        MainApplication.getComponent().inject(this);

        topBar = findViewById(R.id.topbar);

        title = findViewById(R.id.header);

        emailEditText = findViewById(R.id.email);
        emailEditText.setOnEditorActionListener(this);
        emailEditText.addTextChangedListener(this);

        button = findViewById(R.id.button);
        // Starts disabled; the subclass's updateButtonState, run on each edit, decides when to
        // enable it.
        button.setEnabled(false);
        button.setOnClickListener(this);
    }

    protected abstract int getConnexionContentView();

    String getEmail() {
        return emailEditText.getText().toString().toLowerCase(Locale.ROOT);
    }

    /**
     * With showError true, an address that fails the pattern also gets a long snackbar naming it;
     * an empty field does not match and counts as invalid.
     */
    boolean checkEmailValid(final boolean showError) {
        final String email = getEmail();
        final boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (!emailValid && showError)
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_email, email), Snackbar.LENGTH_LONG).show();

        return emailValid;
    }


    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Runs after every edit, so the button tracks the current text; the two callbacks above do
        // nothing.
        updateButtonState();
    }

    protected abstract void updateButtonState();


    @Override
    public void onBackPressed() {
        // The logout request runs asynchronously and its outcome is only logged; the local session
        // is cleared right away whatever the result.
        if (errorOccurred) {
            // logout
            MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback()
            {
                @Override
                public void onSuccess()
                {
                    Log.i(TAG, "Logout succeeded");
                }

                @Override
                public void onFailure(final Throwable cause)
                {
                    Log.e(TAG, "Logout failed !", cause);
                }
            });
            this.userManager.doLogOut();
            this.objectsManager.getCurrentVisophone().setmLatestCybenexPage(null);
            // Receivers listening for this action can close their screens before this one
            // finishes.
            sendBroadcast(new Intent("com.veltenix.appli.finish"));
            finish();
        } else
            super.onBackPressed();
    }
}
