/*
 * Keypad screen that collects a four-digit code and uses it to fire the alarm or to activate one
 * dry contact of the current visiophone. The EXTRA_DRY_CONTACT_ID extra picks the target: "ALARM"
 * calls activateAlarm, any other value is matched by commandId in the list from getDryContacts and
 * the match is activated by its _id. Digit buttons append to code, four icons show how many digits
 * are in, and the fourth digit sends the request at once. Success shows a snackbar and finishes
 * after one second; failures show a snackbar whose dismissal clears the code. When savedCode is
 * set, a fingerprint check can supply the code instead.
 */
package com.veltenix.appli;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.WakeLockUtils;
import com.google.android.material.snackbar.Snackbar;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import javax.inject.Inject;

public class DryContactsSecurityActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback {

    private static final String TAG = DryContactsSecurityActivity.class.getSimpleName();

    /**
     * Extra key for the command id of the dry contact to activate, or "ALARM" for the alarm.
     */
    public static final String EXTRA_DRY_CONTACT_ID = "EXTRA_DRY_CONTACT_ID";

    /**
     * Length that triggers sending, and the number of indicator icons coloured by
     * setNbDigitsEntered.
     */
    private static final int MAX_CODE_LENGTH = 4;

    private TextView icon0;

    private TextView icon1;

    private TextView icon2;

    private TextView icon3;

    private int redColor;

    private int greyColor;

    /**
     * Digits entered so far as text; reset to empty by clear.
     */
    private String code = "";

    /**
     * Code used after a fingerprint match; the fingerprint helper, dialog and auth calls are only
     * set up while it is non-null.
     */
    private String savedCode;

    /**
     * Visiophone id sent with every request; stays null when objectsManager has no current
     * visiophone.
     */
    private String vuid;

    /**
     * Compared with each dry contact's commandId; null when the extra is absent, which makes
     * activateAlarmOrDryContact show an error.
     */
    private String dryContactId;

    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    private Dialog dialog;

    @Inject
    UserManager userManager;

    @Inject
    VeltenixObjectsManager objectsManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dry_contacts_security);
        ButterKnife.bind(this);

        // Injection must run before objectsManager is read just below.
        MainApplication.getComponent().inject(this);

        if (this.objectsManager.getCurrentVisophone() != null) {
            vuid = this.objectsManager.getCurrentVisophone().getVuid();
        }

        // The helper is created only here, so onResume and onPause, which use it under the same
        // check, depend on savedCode staying non-null.
        if (savedCode != null) {
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        }

        // setValue writes each digit into the button's inner value label and returns the button so
        // the listener can be chained; onClick maps the ids back to digits.
        setValue(findViewById(R.id.button_1), 1).setOnClickListener(this);
        setValue(findViewById(R.id.button_2), 2).setOnClickListener(this);
        setValue(findViewById(R.id.button_3), 3).setOnClickListener(this);
        setValue(findViewById(R.id.button_4), 4).setOnClickListener(this);
        setValue(findViewById(R.id.button_5), 5).setOnClickListener(this);
        setValue(findViewById(R.id.button_6), 6).setOnClickListener(this);
        setValue(findViewById(R.id.button_7), 7).setOnClickListener(this);
        setValue(findViewById(R.id.button_8), 8).setOnClickListener(this);
        setValue(findViewById(R.id.button_9), 9).setOnClickListener(this);
        setValue(findViewById(R.id.button_0), 0).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);

        icon0 = findViewById(R.id.icon0);
        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);

        // Red marks an entered digit, grey an empty slot.
        redColor = ContextCompat.getColor(this, R.color.button_colored);
        greyColor = ContextCompat.getColor(this, R.color.user_do_not_disturb);

        final Bundle extras = getIntent().getExtras();
        if (extras != null)
            dryContactId = extras.getString(EXTRA_DRY_CONTACT_ID, null);

        // Same rule as onConfigurationChanged for the starting orientation: fullscreen in
        // landscape, not in portrait; any other orientation leaves the flags unchanged.
        final Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        WakeLockUtils.setWakeLockActivity(getWindow());

        // Fingerprint listening starts on each resume and stops in onPause; the dialog's cancel
        // button only closes the dialog and does not stop authentication.
        if (savedCode != null) {
            mFingerPrintAuthHelper.startAuth();

            // A new dialog is built on every resume and kept in dialog so the fingerprint
            // callbacks can dismiss it.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dry_contacts_fingerprint_dialog);
            dialog.show();


            final Button btFingerPrintCancel = dialog.findViewById(R.id.btFingerPrintCancel);
            btFingerPrintCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (savedCode != null)
            mFingerPrintAuthHelper.stopAuth();
    }


    /**
     * Colours icon0 to icon3 so the first nb are red and the rest grey, e.g. nb = 2 gives red,
     * red, grey, grey; values outside 0 to 4 change nothing.
     */
    private void setNbDigitsEntered(final int nb) {
        switch (nb) {
            case 1:
                icon0.setTextColor(redColor);
                icon1.setTextColor(greyColor);
                icon2.setTextColor(greyColor);
                icon3.setTextColor(greyColor);
                break;
            case 2:
                icon0.setTextColor(redColor);
                icon1.setTextColor(redColor);
                icon2.setTextColor(greyColor);
                icon3.setTextColor(greyColor);
                break;
            case 3:
                icon0.setTextColor(redColor);
                icon1.setTextColor(redColor);
                icon2.setTextColor(redColor);
                icon3.setTextColor(greyColor);
                break;
            case 4:
                icon0.setTextColor(redColor);
                icon1.setTextColor(redColor);
                icon2.setTextColor(redColor);
                icon3.setTextColor(redColor);
                break;
            case 0:
                icon0.setTextColor(greyColor);
                icon1.setTextColor(greyColor);
                icon2.setTextColor(greyColor);
                icon3.setTextColor(greyColor);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same view so callers can chain setOnClickListener.
     */
    private View setValue(final View view, final int value) {
        ((TextView) view.findViewById(R.id.value)).setText(String.valueOf(value));
        return view;
    }

    /**
     * Ignores digits once the code is full; each digit is appended as text, e.g. "12" plus 7 gives
     * "127", and the fourth one sends the request immediately.
     */
    private void addDigit(final int digit) {
        if (code.length() < MAX_CODE_LENGTH) {
            code += digit;

            final int nb = code.length();

            setNbDigitsEntered(nb
            );

            if (nb == MAX_CODE_LENGTH)
                activateAlarmOrDryContact();
        }
    }

    /**
     * Does nothing on an empty code, nor on a full one, which is being sent. Otherwise it drops the
     * last digit, so "123" becomes "12".
     */
    private void removeDigit() {
        final int nb = code.length();

        if (nb > 0 && nb < MAX_CODE_LENGTH)
            setNbDigitsEntered((code = code.substring(0, nb - 1)).length());
    }

    /**
     * Resets the code and greys every icon; run when a failure snackbar is dismissed so a new code
     * can be typed.
     */
    private void clear() {
        code = "";
        setNbDigitsEntered(0);
    }

    /**
     * Sends the current code to the alarm when dryContactId is "ALARM", otherwise fetches the
     * visiophone's dry contacts to find the target; with no dryContactId nothing is sent and only
     * an error is shown.
     */
    private void activateAlarmOrDryContact() {
        if (dryContactId != null) {
            if (!dryContactId.equals("ALARM")) {
                final VeltenixAPI.ResponseCallback<Responses.DryContacts> getDryContactsCB = new VeltenixAPI.ResponseCallback<Responses.DryContacts>() {
                    @Override
                    public void onSuccess(final Responses.DryContacts dryContacts) {
                        // Keeps the first dry contact whose commandId equals dryContactId; stays
                        // null when none matches.
                        Objects.DryContact whichDryContactToActivate = null;
                        for (final Objects.DryContact dryContact : dryContacts.dryContacts) {
                            if (dryContact.commandId.equals(dryContactId)) {
                                whichDryContactToActivate = dryContact;
                                break;
                            }
                        }
                        if (whichDryContactToActivate != null) {
                            // Final copy so the nested callback can read the found contact.
                            final Objects.DryContact finalWhichDryContactToActivate = whichDryContactToActivate;
                            // The server call uses the contact's _id, while the broadcast below
                            // carries the commandId.
                            MainApplication.getApplication().veltenixAPI.visiophoneService().activateDryContact(
                                    vuid, whichDryContactToActivate._id, code, new VeltenixAPI.SuccessCallback()
                                    {
                                        @Override
                                        public void onSuccess()
                                        {
                                            final View rootView = findViewById(android.R.id.content);
                                            if (rootView != null) {
                                                Log.d(TAG, "dry contact Activating: ");
                                                Snackbar.make(
                                                        rootView, R.string.action_ok, Snackbar.LENGTH_SHORT).show();
                                            }

                                            Log.i(TAG, "Activate dry contact : OK");

                                            // Finishing waits 1000 ms so the short confirmation
                                            // can be seen; without a content view the screen stays
                                            // open.
                                            if (rootView != null)
                                                rootView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                }, 1000);

                                            // Broadcast the activated dry contact with its delay and activation time.
                                            final Intent holdDryContactIntent = new Intent("ACTION_HOLD_DRY_CONTACT");
                                            holdDryContactIntent.putExtra("EXTRA_DRY_CONTACT_COMMAND_ID", dryContactId); // not dryContact.get_id()
                                            // The delay extra is added only when the contact has
                                            // one, so a missing delay leaves it absent rather than
                                            // zero.
                                            if (finalWhichDryContactToActivate.delay != null)
                                                holdDryContactIntent.putExtra("EXTRA_DRY_CONTACT_DELAY", finalWhichDryContactToActivate.delay.intValue());
                                            // Send time in milliseconds since the epoch, paired
                                            // with the delay above.
                                            holdDryContactIntent.putExtra("EXTRA_DRY_CONTACT_TIMESTAMP", System.currentTimeMillis());


                                            Log.d(TAG, ":" + dryContacts.dryContacts.get(0).delay);
                                            // LocalBroadcastManager delivers only to receivers
                                            // registered inside this app's process.
                                            LocalBroadcastManager.getInstance(DryContactsSecurityActivity.this).sendBroadcast(holdDryContactIntent);
                                            Log.i(TAG, "Dry contact not in Hold mode, nothing special to do here");
                                        }

                                        @Override
                                        public void onFailure(final Throwable cause)
                                        {
                                            final View rootView = findViewById(android.R.id.content);
                                            if (rootView != null) {
                                                // A failed activation is reported as a wrong code;
                                                // the full code blocks addDigit and removeDigit
                                                // until the snackbar is dismissed and clear resets
                                                // it.
                                                Snackbar.make(
                                                        rootView, getString(R.string.wrong_security_code), Snackbar.LENGTH_LONG).addCallback(
                                                        new Snackbar.Callback() {
                                                            @Override
                                                            public void onDismissed(final Snackbar transientBottomBar, final int event) {
                                                                super.onDismissed(transientBottomBar, event);

                                                                clear();
                                                            }
                                                        })
                                                        .show();
                                            }

                                            Log.e(TAG, "visiophoneService activateDryContact failed !", cause);
                                        }
                                    });

                        } else {
                            // Reached when getDryContacts succeeded but no commandId matched
                            // dryContactId.
                            final View rootView = findViewById(android.R.id.content);
                            if (rootView != null) {
                                Snackbar.make(
                                        rootView, getString(R.string.try_again), Snackbar.LENGTH_LONG).addCallback(
                                        new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(final Snackbar transientBottomBar, final int event) {
                                                super.onDismissed(transientBottomBar, event);

                                                clear();
                                            }
                                        })
                                        .show();
                            }

                            Log.e(TAG, "Can't find which dry contact to activate !");
                        }
                    }

                    @Override
                    public void onFailure(final Throwable cause) {
                        // A failed lookup gets the same retry message and reset as a missing
                        // match.
                        final View rootView = findViewById(android.R.id.content);
                        if (rootView != null) {
                            Snackbar.make(
                                    rootView, getString(R.string.try_again), Snackbar.LENGTH_LONG).addCallback(
                                    new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(final Snackbar transientBottomBar, final int event) {
                                            super.onDismissed(transientBottomBar, event);

                                            clear();
                                        }
                                    })
                                    .show();
                        }

                        Log.e(TAG, "visiophoneService getDryContacts failed !", cause);
                    }
                };

                // Asynchronous; the callbacks above handle the result later, so this method
                // returns before anything is activated.
                MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid, getDryContactsCB);
            } else {
                // The alarm path sends the code directly, with no lookup.
                MainApplication.getApplication().veltenixAPI.visiophoneService().activateAlarm(vuid, code, new VeltenixAPI.SuccessCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        final View rootView = findViewById(android.R.id.content);
                        if (rootView != null) {
                            Snackbar.make(rootView, getString(R.string.alarm_action), Snackbar.LENGTH_SHORT).show();
                        }

                        Log.i(TAG, "Fire alarm : OK");

                        if (rootView != null)
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                    }

                    @Override
                    public void onFailure(final Throwable cause)
                    {
                        final View rootView = findViewById(android.R.id.content);
                        if (rootView != null) {
                            // A rejected alarm code is reported as a wrong password, then cleared
                            // on dismissal like the other failures.
                            Snackbar.make(
                                    rootView, getString(R.string.wrong_Password), Snackbar.LENGTH_LONG).addCallback(
                                    new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(final Snackbar transientBottomBar, final int event) {
                                            super.onDismissed(transientBottomBar, event);

                                            clear();
                                        }
                                    })
                                    .show();
                        }

                        Log.e(TAG, "visiophoneService activateAlarm failed !", cause);
                    }
                });
            }
        } else {
            // Without a target id nothing is sent; the full code is cleared only when this
            // snackbar closes.
            final View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                Snackbar.make(
                        rootView, getString(R.string.action_error), Snackbar.LENGTH_LONG).addCallback(
                        new Snackbar.Callback() {
                            @Override
                            public void onDismissed(final Snackbar transientBottomBar, final int event) {
                                super.onDismissed(transientBottomBar, event);

                                clear();
                            }
                        })
                        .show();
            }

            Log.e(TAG, "dryContactId (commandId) is null !");
        }
    }

    @Override
    public void onClick(final View v) {
        // Delete shares this listener; any other view id is ignored.
        switch (v.getId()) {
            case R.id.button_1:
                addDigit(1);
                break;
            case R.id.button_2:
                addDigit(2);
                break;
            case R.id.button_3:
                addDigit(3);
                break;
            case R.id.button_4:
                addDigit(4);
                break;
            case R.id.button_5:
                addDigit(5);
                break;
            case R.id.button_6:
                addDigit(6);
                break;
            case R.id.button_7:
                addDigit(7);
                break;
            case R.id.button_8:
                addDigit(8);
                break;
            case R.id.button_9:
                addDigit(9);
                break;
            case R.id.button_0:
                addDigit(0);
                break;
            case R.id.delete:
                removeDigit();
                break;
        }
    }

    /**
     * Each fingerprint-unavailable callback only logs and closes the dialog, leaving the keypad as
     * the way to enter the code.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        Log.e(TAG, "onNoFingerPrintHardwareFound");
        dismissCurrentDialog();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissCurrentDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Log.e(TAG, "onNoFingerPrintRegistered");
        dismissCurrentDialog();
    }

    @Override
    public void onBelowMarshmallow() {
        Log.e(TAG, "onBelowMarshmallow");
        dismissCurrentDialog();
    }

    /**
     * On a match the saved code replaces whatever was typed, then the request is sent just as when
     * the fourth digit is entered.
     */
    @Override
    public void onAuthSuccess(final FingerprintManager.CryptoObject cryptoObject) {
        Log.e(TAG, "onAuthSuccess");
        if (savedCode != null)
            code = savedCode;

        activateAlarmOrDryContact();
    }

    /**
     * Only logged; the dialog stays open and the keypad remains usable.
     */
    @Override
    public void onAuthFailed(final int errorCode, final String errorMessage) {
        Log.e(TAG, "onAuthFailed " + errorMessage);
    }
}
