/*
 * Shows a form for creating or editing one virtual key on the device returned by
 * objectsManager.getCurrentVisophone(), then sends the key through the API's virtual key service.
 * onCreate injects the managers, binds the views and calls refreshContent. refreshContent names
 * the two relay switches, and when the intent extras hold a key index it fills the form from that
 * stored key. The start date and time are kept only as text in two TextViews, written with
 * dateFormat and hourFormat and parsed back with the same formats whenever a Date is needed. On
 * confirm the activity fetches the dry contacts again to get the relay ids, builds an
 * UpdatableVirtualKey, and then adds or updates it according to isEdit. On success it reloads the
 * key list and finishes.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.dialogfragment.BasePrefEditDialogFragment;
import com.veltenix.appli.dialogfragment.HoursEditDialogFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VirtualKeyObject;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.view.VirtualKeyRecurringView;
import com.veltenix.appli.view.VirtualKeyTemporaryView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Dialogs opened by startingDate and startingTime report back through onChangedValue, using
 * request codes 1 and 2.
 */
public class VirtualKeyActivity extends AppCompatActivity implements BasePrefEditDialogFragment.OnDialogResultListener {

    public static String TAG = VirtualKeyActivity.class.getSimpleName();
    @Inject
    VeltenixObjectsManager objectsManager;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etLabel)
    EditText etLabel;
    @Inject
    UserManager userManager;
    @BindView(R.id.swRecurring)
    Switch swRecurring;
    @BindView(R.id.cvRecurringView)
    VirtualKeyRecurringView cvRecurringView;
    @BindView(R.id.swtemporary)
    Switch swTemporary;
    @BindView(R.id.cvTemporary)
    VirtualKeyTemporaryView cvTemporary;
    @BindView(R.id.swButton1)
    Switch swButton1;
    @BindView(R.id.swButton2)
    Switch swButton2;
    @BindView(R.id.tvIsActive)
    TextView tvIsActive;
    @BindView(R.id.tvStartDate)
    TextView tvStartDate;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.btKeyDelete)
    Button btKeyDelete;
    @BindView(R.id.btKeyConfirm)
    Button btKeyConfirm;
    /**
     * Set only by checkBundle when the extras carry a valid keyID, and null otherwise. onKeyDelete
     * and the update branch of createVirtualKey read key._id.
     */
    Objects.VirtualKey key;
    VirtualKeyObject keyObject;
    private String vuid;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Filled by the getDryContacts callbacks from the contacts whose commandId is RELAY1 or
     * RELAY2, compared without regard to case. Each id stays null until a response containing that
     * command arrives.
     */
    private String relay1Id;
    private String relay2Id;
    /**
     * A 12-hour clock with an AM/PM marker. Parsing a time-only text gives that time on the epoch
     * day, so "03:30 PM" becomes 15:30 on 1 January 1970 in the default zone, and callers keep
     * only its hours and minutes.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    /**
     * True only when the extras carry isEdit=true. It makes createVirtualKey update instead of
     * add, and it stops refreshContent from overwriting the start fields with the current moment.
     */
    boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Injection must come before refreshContent, which reads objectsManager straight away.
        MainApplication.getComponent().inject(this);
        setContentView(R.layout.virtual_key_fragment);
        // Views must be bound before refreshContent writes to them.
        ButterKnife.bind(this);
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
    }

    private void refreshContent() {

        // With no current device the form stays blank, no listeners are set and vuid stays null,
        // so any later API call gets a null vuid.
        if (objectsManager.getCurrentVisophone() == null)
            return;
        vuid = objectsManager.getCurrentVisophone().getVuid();
        // The listeners are installed before checkBundle, so the setChecked calls in
        // setUpVirtualKey also fire them.
        initListeners();
        // Button 1 always carries the RELAY1 contact's name. If entry 0 is not RELAY1, entry 1 is
        // taken to be. Both branches read entries 0 and 1, so only two dry contacts are named.
        if (objectsManager.getCurrentVisophone().getmLatestCybenexPage() != null &&
                objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.size() > 1) {
            if (objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(0).commandId
                    .equalsIgnoreCase("RELAY1")) {
                swButton1.setText(objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(0).name);
                swButton2.setText(objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(1).name);

            } else {
                swButton1.setText(objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(1).name);
                swButton2.setText(objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(0).name);

            }
        }


        // This test uses isEdit alone, not whether a key was loaded. Without the flag, the start
        // fields are reset to now and button 1 is checked, even if checkBundle has already filled
        // the form from a key.
        if (!checkBundle(getIntent())) {
            Date date = new Date();
            tvStartDate.setText(dateFormat.format(date));
            tvStartTime.setText(hourFormat.format(date));
            swButton1.setChecked(true);
        }

        // Keeps the soft keyboard closed when the screen opens, even though the email and label
        // fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Reads the launch extras. keyID is passed to getVirtualKeys().get(), and the default of -1
     * means no key. The method returns isEdit, which stays false when there are no extras.
     */
    private boolean checkBundle(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit", false);

            int keyId = bundle.getInt("keyID", -1);

            if (keyId != -1) {
                keyObject = objectsManager.getCurrentVisophone().getVirtualKeys().get(keyId);
                key = keyObject.getItem();
                setUpVirtualKey();
            }
        }
        return isEdit;
    }

    private void setUpVirtualKey() {
        if (key.expires != null && key.expires) {
            Log.d(TAG, "the key " + key.expiresAt);
        }
        // The banner is shown in both states. Only an inactive key gets the other colour and the
        // inactive text.
        if (keyObject.isActive()) {
            tvIsActive.setBackgroundColor(getResources().getColor(R.color.action_bar));
        } else {
            tvIsActive.setBackgroundColor(getResources().getColor(R.color.main_color));
            tvIsActive.setText(R.string.vk_inactives);
        }
        tvIsActive.setVisibility(View.VISIBLE);

        // With startsAt present, the start fields come from it and cvTemporary receives the
        // combined start. Otherwise the start is rebuilt from the split startsAt* fields, and
        // cvTemporary is not updated.
        if (key.startsAt != null) {

            tvStartDate.setText(dateFormat.format(keyObject.getItem().startsAt));
            tvStartTime.setText(hourFormat.format(keyObject.getItem().startsAt));

            cvTemporary.setStartDate(getStartDate());
        } else {
            // The split fields follow Joda's 1-based months, the same way createVirtualKey writes
            // them with getMonthOfYear, so startsAtMonth 3 means March.
            DateTime dateTime = new DateTime(keyObject.getItem().startsAtYear, keyObject.getItem().startsAtMonth,
                    keyObject.getItem().startsAtDate, keyObject.getItem().startsAtHours,
                    keyObject.getItem().startsAtMinutes);
            tvStartDate.setText(dateFormat.format(dateTime.toDate()));
            tvStartTime.setText(hourFormat.format(dateTime.toDate()));
            Log.e(TAG, "Date is null ...");
        }


        etLabel.setText(key.label);
        etEmail.setText(key.guestEmail);
        btKeyDelete.setVisibility(View.VISIBLE);

        if (key.expires != null && key.expires) {
            swTemporary.setChecked(true);
            cvTemporary.setVisibility(View.VISIBLE);
            // The expiry shown is rebuilt from the split expiresAt* fields, not from expiresAt.
            DateTime dateTime = new DateTime(keyObject.getItem().expiresAtYear, keyObject.getItem().expiresAtMonth,
                    keyObject.getItem().expiresAtDate, keyObject.getItem().expiresAtHours,
                    keyObject.getItem().expiresAtMinutes);
            cvTemporary.setDateTime(dateFormat.format(dateTime.toDate()), hourFormat.format(dateTime.toDate()));
        }

        // The week view is given the recurrence list only when it has at least one entry.
        if (key.recurrence != null && key.recurrence.size() > 0) {
            Log.d(TAG, "est ce que je passe par la !: " + key.recurrence);
            cvRecurringView.initDays(key.recurrence);
        }

        // The relay ids are resolved asynchronously, so the relay switches are checked only when
        // this response arrives. On failure nothing happens, and the switches keep the state they
        // already had.
        MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid, new VeltenixAPI
                .ResponseCallback<Responses.DryContacts>() {

            @Override
            public void onSuccess(Responses.DryContacts result) {
                for (Objects.DryContact dryContact : result.dryContacts) {
                    if (dryContact.commandId.equalsIgnoreCase("RELAY1")) {
                        relay1Id = dryContact._id;
                    } else if (dryContact.commandId.equalsIgnoreCase("RELAY2")) {
                        relay2Id = dryContact._id;
                    }

                    // These checks run inside the loop, after each contact. They only ever check
                    // switches and never clear them, so the order of the contacts does not change
                    // the result. dryContactId may hold the RELAY2 id, because createVirtualKey
                    // stores it there when only button 2 is on.
                    if (key.dryContactId != null) {
                        if (key.dryContactId.equals(relay1Id)) {
                            swButton1.setChecked(true);
                        }
                        if (key.dryContactId.equals(relay2Id)) {
                            swButton2.setChecked(true);
                        }
                    }
                    if (key.dryContactId2 != null && key.dryContactId2.equals(relay2Id)) {
                        swButton2.setChecked(true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

        // The schedule times are rebuilt from the hour and minute fields on today's date and
        // written back into key.scheduleStart and key.scheduleStop. This changes the key object
        // held by keyObject.
        if (key.schedule != null && key.schedule) {
            swRecurring.setChecked(true);
            LocalTime scheduleStartTime = new LocalTime(key.scheduleStartHours, key.scheduleStartMinutes);
            LocalTime scheduleStopTime = new LocalTime(key.scheduleStopHours, key.scheduleStopMinutes);
            key.scheduleStart = scheduleStartTime.toDateTimeToday().toDate();
            key.scheduleStop = scheduleStopTime.toDateTimeToday().toDate();
            cvRecurringView.setVisibility(View.VISIBLE);
            cvRecurringView.setDateTime(key.scheduleStart, key.scheduleStop);
        }
        // In edit mode the confirm button reads as an update.
        btKeyConfirm.setText(R.string.update);
    }


    private void initListeners() {

        // Each switch only shows or hides its panel. The panels' contents are read later, in
        // createVirtualKey.
        swRecurring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cvRecurringView.setVisibility(View.VISIBLE);
                } else {
                    cvRecurringView.setVisibility(View.GONE);
                }
            }
        });

        swTemporary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cvTemporary.setVisibility(View.VISIBLE);
                } else {
                    cvTemporary.setVisibility(View.GONE);
                }
            }
        });
    }


    @OnClick(R.id.tvStartDate)
    public void startingDate() {
        // The dialog opens on the date currently shown. If the text cannot be parsed, the error is
        // logged and no dialog appears.
        Date d;

        try {
            d = dateFormat.parse(tvStartDate.getText().toString());
            BasePrefEditDialogFragment h = HoursEditDialogFragment
                    .newInstance(1,
                            getString(R.string.start_date), d, true);
            if (h != null) {
                h.setOnDialogResultListener(this);
                h.show(getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing time !", e);
        }
    }

    @OnClick(R.id.tvStartTime)
    public void startingTime() {
        // As in startingDate, but the time text is parsed with hourFormat and request code 2 is
        // used.
        Date d;

        try {
            d = hourFormat.parse(tvStartTime.getText().toString());
            BasePrefEditDialogFragment h = HoursEditDialogFragment
                    .newInstance(2,
                            getString(R.string.start_hour), d, false);
            if (h != null) {
                h.setOnDialogResultListener(this);
                h.show(getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing time !", e);
        }
    }

    @Override
    public void onChangedValue(int value, Object object) {
        // value is the request code given to newInstance. After either field changes, the
        // recombined start from getStartDate is passed to cvTemporary.
        switch (value) {
            case 1:
                tvStartDate.setText(dateFormat.format((Date) object));
                cvTemporary.setStartDate(getStartDate());
                break;

            case 2:
                tvStartTime.setText(hourFormat.format((Date) object));
                cvTemporary.setStartDate(getStartDate());

                break;

            default:
                break;
        }
    }

    @OnClick(R.id.btKeyDelete)
    public void onKeyDelete() {
        // This relies on key being loaded, and the delete button is made visible only in
        // setUpVirtualKey. On failure the error is only logged and the screen stays open.
        MainApplication.getApplication().veltenixAPI.virtualKeyService().deleteVirtualKey(vuid, key._id, new
                VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "virtual key delete successfully");
                        objectsManager.loadVirtualKeys(objectsManager.getCurrentVisophone());
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "virtualKeyService().deleteVirtualKey failed !");
                    }
                });
    }

    /**
     * Takes the day from the start-date text and the hours and minutes from the start-time text,
     * with seconds set to zero, in local time. For example, a date text for day D and "03:30 PM"
     * give day D at 15:30. If either text fails to parse, it returns the current moment.
     */
    public DateTime getStartDate() {
        Date date;
        Date time;

        try {
            date = dateFormat.parse(tvStartDate.getText().toString());
            time = hourFormat.parse(tvStartTime.getText().toString());
            Date startDate = new Date(date.getYear(), date.getMonth(), date.getDate(), time.getHours(), time
                    .getMinutes());
            Log.d(TAG, "blabla " + tvStartDate.getText().toString() + " " + tvStartTime.getText().toString());
            return new DateTime(startDate);
        } catch (ParseException e) {
            Log.e(TAG, "error");
            e.printStackTrace();
        }
        return DateTime.now();
    }

    @OnClick(R.id.btKeyConfirm)
    public void createVirtualKey() {

        // The email is checked first, and the name is not checked unless the email is valid, so at
        // most one error snackbar is shown.
        if (!checkEmailValid(true) || !checkName(true)) {
            return;
        }

        // The button stays disabled until the activity finishes or a failure snackbar is
        // dismissed. The validation returns above leave it enabled.
        btKeyConfirm.setEnabled(false);

        boolean addRecurring = swRecurring.isChecked();

        Date startTime = null;
        Date endTime = null;

        // The recurring times carry only hours and minutes, on the epoch day. If parsing fails
        // they stay null.
        if (addRecurring) {
            try {
                startTime = hourFormat.parse(cvRecurringView.getTvStartRecurring().getText().toString());
                endTime = hourFormat.parse(cvRecurringView.getTvEndRecurring().getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        boolean activeTemporary = swTemporary.isChecked();

        Date startDate = null;
        Date endDate = null;

        if (activeTemporary) {

            Date endtimeDate;
            try {
                endDate = dateFormat.parse(cvTemporary.getTvEndDate().getText().toString());
                endtimeDate = hourFormat.parse(cvTemporary.getTvEndHour().getText().toString());
                // The end day from one text and the end hours and minutes from the other are
                // joined with zero seconds. Any parse failure sends no expiry instant (endDate is
                // null).
                endDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate(), endtimeDate.getHours(),
                        endtimeDate.getMinutes());

            } catch (ParseException e) {
                e.printStackTrace();
                endDate = null;
            }
        }

        Log.e(TAG, "blabla " + tvStartDate.getText().toString() + " " + tvStartTime.getText().toString());

        // This matches getStartDate, but on a parse failure startDate stays null instead of
        // falling back to now.
        try {
            Date date;
            Date time;
            date = dateFormat.parse(tvStartDate.getText().toString());
            time = hourFormat.parse(tvStartTime.getText().toString());
            startDate = new Date(date.getYear(), date.getMonth(), date.getDate(), time.getHours(),
                    time.getMinutes());
            Log.d(TAG, "blabla " + tvStartDate.getText().toString() + " " + tvStartTime.getText().toString());

        } catch (ParseException e) {
            Log.e(TAG, "error");
            e.printStackTrace();
        }

        // Final copies, so the anonymous callback below can capture these values.
        final Date finalEndDate = endDate;
        final Date finalStartDate = startDate;
        final Date finalStartTime = startTime;
        final Date finalEndTime = endTime;


        // The relay ids are fetched again here, so they are current before they are copied into
        // the key.
        MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid,
                new VeltenixAPI.ResponseCallback<Responses.DryContacts>() {
                    @Override
                    public void onSuccess(Responses.DryContacts result) {

                        for (Objects.DryContact dryContact : result.dryContacts) {
                            if (dryContact.commandId.equalsIgnoreCase("RELAY1")) {
                                relay1Id = dryContact._id;

                            } else if (dryContact.commandId.equalsIgnoreCase("RELAY2")) {
                                relay2Id = dryContact._id;

                            }
                        }

                        Objects.UpdatableVirtualKey incomingKey = new Objects.UpdatableVirtualKey();
                        // Lower-cased in the same way as checkEmailValid, so the address sent is
                        // the one that was validated.
                        incomingKey.guestEmail = etEmail.getText().toString().toLowerCase(Locale.ROOT);
                        incomingKey.expiresAt = finalEndDate;
                        incomingKey.startsAt = finalStartDate;
                        incomingKey.label = etLabel.getText().toString();
                        incomingKey.scheduleStart = finalStartTime;
                        incomingKey.scheduleStop = finalEndTime;
                        incomingKey.schedule = addRecurring;
                        incomingKey.expires = activeTemporary;
                        incomingKey.notify = true;
                        incomingKey.vuid = vuid;

                        // The expiry is also sent as split fields: an end at 14:05 on the 9th of
                        // March gives hours 14, minutes 5, date 9 and month 3.
                        if (activeTemporary) {
                            DateTime date = new DateTime(finalEndDate);
                            Log.d(TAG, "expires at " + date.getHourOfDay() + " " + date.getMinuteOfHour() + " " + date
                                    .getDayOfMonth() + " " + date.getMonthOfYear());
                            incomingKey.expiresAtYear = date.getYear();
                            incomingKey.expiresAtMonth = date.getMonthOfYear();
                            incomingKey.expiresAtDate = date.getDayOfMonth();
                            incomingKey.expiresAtHours = date.getHourOfDay();
                            incomingKey.expiresAtMinutes = date.getMinuteOfHour();
                        }

                        if (finalStartDate != null) {
                            DateTime date = new DateTime(finalStartDate);

                            incomingKey.startsAtYear = date.getYear();
                            incomingKey.startsAtMonth = date.getMonthOfYear();
                            incomingKey.startsAtDate = date.getDayOfMonth();
                            incomingKey.startsAtHours = date.getHourOfDay();
                            incomingKey.startsAtMinutes = date.getMinuteOfHour();
                        }
                        // Only the hour and minute of each schedule bound are sent; the epoch date
                        // from parsing is dropped.
                        if (addRecurring) {
                            DateTime starttimeDate = new DateTime(finalStartTime);
                            incomingKey.scheduleStartHours = starttimeDate.getHourOfDay();
                            incomingKey.scheduleStartMinutes = starttimeDate.getMinuteOfHour();

                            DateTime endtimeDate = new DateTime(finalEndTime);
                            incomingKey.scheduleStopHours = endtimeDate.getHourOfDay();
                            incomingKey.scheduleStopMinutes = endtimeDate.getMinuteOfHour();
                        }


                        if (swRecurring.isChecked()) {
                            incomingKey.recurrence = cvRecurringView.getCvWeekView().getFormated();
                        }
                        // Relay mapping: both switches on gives dryContactId = RELAY1 and
                        // dryContactId2 = RELAY2. Only button 2 on gives dryContactId = RELAY2.
                        // Only button 1 on gives dryContactId = RELAY1. Neither leaves both null.
                        if (swButton1.isChecked()) {
                            incomingKey.dryContactId = relay1Id;
                        }

                        if (swButton2.isChecked() && swButton1.isChecked()) {
                            incomingKey.dryContactId2 = relay2Id;
                        } else if (swButton2.isChecked() && !swButton1.isChecked()) {
                            incomingKey.dryContactId = relay2Id;
                        }


                        // isEdit decides between add and update. The update branch uses key._id
                        // from the loaded key.
                        if (!isEdit) {
                            firebaseAnalytics.logEvent("VirtualKeyCreate", null);

                            MainApplication.getApplication().veltenixAPI.virtualKeyService().addVirtualKey(vuid,
                                    incomingKey, new VeltenixAPI.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.i(TAG, "virtual key sent successfully");
                                            objectsManager.loadVirtualKeys(objectsManager.getCurrentVisophone());
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            Log.e(TAG, "virtualKeyService().addVirtualKey failed !");
                                            // When the snackbar is dismissed the confirm button is
                                            // enabled again, so the user can retry.
                                            Snackbar.make(findViewById(android.R.id.content), getString(R.string
                                                    .try_again), Snackbar.LENGTH_LONG)
                                                    .addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onDismissed(Snackbar snackbar, int event) {
                                                            super.onDismissed(snackbar, event);
                                                            btKeyConfirm.setEnabled(true);
                                                        }
                                                    })
                                                    .show();

                                        }
                                    });
                        } else {
                            firebaseAnalytics.logEvent("VirtualKeyUpdate", null);

                            MainApplication.getApplication().veltenixAPI.virtualKeyService().updateVirtualKey(vuid,
                                    key._id, incomingKey, new VeltenixAPI.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.i(TAG, "updateVirtualKey successfully");
                                            objectsManager.loadVirtualKeys(objectsManager.getCurrentVisophone());
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            Log.e(TAG, "updateVirtualKey failed !");
                                            // As in the add failure, but the snackbar is shown for
                                            // a shorter time.
                                            Snackbar.make(findViewById(android.R.id.content), getString(R.string
                                                    .try_again), Snackbar.LENGTH_SHORT)
                                                    .addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onDismissed(Snackbar snackbar, int event) {
                                                            super.onDismissed(snackbar, event);
                                                            btKeyConfirm.setEnabled(true);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                        }

                    }

                    // If the dry-contact fetch fails, no key is sent. Dismissing the snackbar
                    // enables the confirm button again.
                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "visiophoneService getDryContacts failed !", t);
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again),
                                Snackbar.LENGTH_LONG)
                                .addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        btKeyConfirm.setEnabled(true);
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * Lower-cases the text and matches it against Android's Patterns.EMAIL_ADDRESS, so an empty
     * field is invalid. showError only controls whether a snackbar naming the address is shown.
     */
    boolean checkEmailValid(boolean showError) {
        String email = etEmail.getText().toString().toLowerCase(Locale.ROOT);
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid && showError) {
            String m = getString(R.string.invalid_email, email);
            Snackbar.make(findViewById(android.R.id.content), m, Snackbar.LENGTH_LONG).show();
        }
        return valid;
    }

    /**
     * Checks only that the label is not empty, so a label of spaces alone passes.
     */
    private boolean checkName(boolean showError) {
        boolean isNotEmpty = !etLabel.getText().toString().isEmpty();
        if (!isNotEmpty && showError) {
            String m = getString(R.string.error_fields_empty);
            Snackbar.make(findViewById(android.R.id.content), m, Snackbar.LENGTH_LONG).show();
        }
        return isNotEmpty;
    }


}
