/*
 * Shows the settings of the current visiophone as a RecyclerView list and sends edits back to the
 * visiophone service. A static table of rows is built once. refreshContent filters it by the
 * user's admin flag and fills it with values fetched from the service. Tapping a row does one of
 * three things: it toggles a checkbox value, opens an edit dialog that reports back through
 * onChangedValue, or starts another activity or the reset flow. ParamAdapter keeps the rows, the
 * last fetched visiophone and the fast-motion flag in static fields. Its setValue updates a row
 * and, when asked to save, also writes the field into that visiophone and sends the whole object.
 */
package com.veltenix.appli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.PairingCarillonActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.dialogfragment.ActionButtonsEditDialogFragment;
import com.veltenix.appli.dialogfragment.AutoReplyEditDialogFragment;
import com.veltenix.appli.dialogfragment.BasePrefEditDialogFragment;
import com.veltenix.appli.dialogfragment.HoursEditDialogFragment;
import com.veltenix.appli.dialogfragment.LedEditDialogFragment;
import com.veltenix.appli.dialogfragment.NameEditDialogFragment;
import com.veltenix.appli.dialogfragment.SensorRangeEditDialogFragment;
import com.veltenix.appli.dialogfragment.TTSLanguageDialogFragment;
import com.veltenix.appli.dialogfragment.TimeZoneDialogFragment;
import com.veltenix.appli.dialogfragment.WifiEditDialogFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.presentation.ActionButtonData;
import com.veltenix.appli.utils.DialogUtils;
import com.veltenix.appli.utils.HiDateUtils;
import com.veltenix.appli.utils.OnItemClickListener;
import com.veltenix.appli.utils.PermissionDialogUtils;
import com.veltenix.appli.utils.RecyclerOnClickListener;
import com.google.android.material.snackbar.Snackbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * The fragment is both the list click listener and the result listener of each dialog it opens.
 * Dialogs receive only a row position, which is turned into an id through ParamAdapter's static
 * list.
 */
public class ParametersFragment extends Fragment implements OnItemClickListener, BasePrefEditDialogFragment.OnDialogResultListener {

    private static final String TAG = "ParametersFragment";


    /**
     * Shared by every instance of the fragment. ParamAdapter.setValue changes these objects in
     * place, so values shown on one screen stay here until the next fetch overwrites them. The
     * order of additions is the display order for admins.
     */
    private static final List<GenericParameter> parameters;

    static {
        parameters = new ArrayList<>();
        // Labels are read from the application resources once, when the class is first
        // initialised, so they keep the language active at that moment.
        Resources res = MainApplication.getApplication().getApplicationContext().getResources();
        int category3layout = R.layout.pref_label_value;
        String category3 = res.getString(R.string.parameters_hi_name);
        parameters.add(new GenericParameter(GenericParameter.HI_NAME, category3layout, category3, "", true));
        String screenname = res.getString(R.string.parameters_name_on_hi);
        parameters.add(new GenericParameter(GenericParameter.NAME_ID, R.layout.pref_label_value, screenname, "", true));
        String parameter_color_led_notification = res.getString(R.string.parameters_color_led_notification);
        // Defaults shown before the first fetch succeeds: LED index 2, TTS index 0, sensor range
        // index 0, checkboxes unchecked and text rows empty.
        Integer ledColorDefault = 2;
        parameters.add(new GenericParameter(GenericParameter.LED_COLOR_ID, category3layout, parameter_color_led_notification, ledColorDefault, true));
        String myAutoReply = res.getString(R.string.parameters_my_auto_reply);
        // Arrow and button rows bind only their label, so the adapter never reads their value.
        parameters.add(new GenericParameter(GenericParameter.MY_AUTO_REPLY_ID, R.layout.pref_label_arrow, myAutoReply, null, true));
        String visiophoneAlarm = res.getString(R.string.parameters_visiophone_alarm);
        Boolean statusAlertDefault = false;
        parameters.add(new GenericParameter(GenericParameter.VISIOPHONE_ALARM_ID, R.layout.pref_label_checkbox, visiophoneAlarm, statusAlertDefault, true));
        String timeZone = res.getString(R.string.parameters_time_zone);
        parameters.add(new GenericParameter(GenericParameter.TIME_ZONE_ID, category3layout, timeZone, "", true));
        String ttsLanguage = res.getString(R.string.parameters_tts_language);
        int ttsLanguageDefault = 0;
        parameters.add(new GenericParameter(GenericParameter.TTS_LANGUAGE_ID, category3layout, ttsLanguage, ttsLanguageDefault, true));
        String motionSensorRange = res.getString(R.string.parameters_motion_sensor_range);
        parameters.add(new GenericParameter(GenericParameter.MOTION_SENSOR_RANGE_ID, category3layout, motionSensorRange, 0, true));
        String myActionButtons = res.getString(R.string.parameters_my_action_buttons);
        parameters.add(new GenericParameter(GenericParameter.MY_ACTION_BUTTONS_ID, R.layout.pref_label_arrow, myActionButtons, "", true));
        String changeWifiOnHi = res.getString(R.string.parameters_change_wifi_on_hi);
        parameters.add(new GenericParameter(GenericParameter.CHANGE_WIFI_ON_HI_ID, R.layout.pref_label_arrow, changeWifiOnHi, null, true));

        String changeHiAddress = res.getString(R.string.parameters_change_hi_address);
        // This is the only row with requireAdmin false, so it is the single row listed for a user
        // who is not admin of the current visiophone.
        parameters.add(new GenericParameter(GenericParameter.CHANGE_ADDRESS_HI, R.layout.pref_label_arrow, changeHiAddress, null, false));

        String pairingCarillon = res.getString(R.string.parameters_pairing_carillon);
        parameters.add(new GenericParameter(GenericParameter.PAIRING_CARILLON, R.layout.pref_label_arrow, pairingCarillon, null, true));

        String imei = res.getString(R.string.parameters_imei);
        // Filled with the visiophone's _id once the fetch in refreshContent succeeds.
        parameters.add(new GenericParameter(GenericParameter.IMEI, R.layout.pref_label_value, imei, null, true));

        String hiStatusAlert = res.getString(R.string.parameters_hi_status_alert);
        // Reuses the false default of the alarm row, so both checkbox rows start unchecked.
        parameters.add(new GenericParameter(GenericParameter.HI_NOT_FOUND_NOTIFICATION, R.layout.pref_label_checkbox, hiStatusAlert, statusAlertDefault, true));

        String resetText = res.getString(R.string.reset);
        parameters.add(new GenericParameter(GenericParameter.RESET_HI, R.layout.pref_line_button, resetText, null, true));
    }

    /**
     * One settings row. The id selects the behaviour in onItemClick and setValue, the layout
     * doubles as the adapter view type, and requireAdmin decides who sees the row. value is the
     * only mutable field and holds a String, Integer, Boolean, Date or list depending on the id.
     */
    public static class GenericParameter {
        private final int id;
        private final String label;
        private final int layout;
        private final boolean requireAdmin;
        private Object value;

        /**
         * These values must stay distinct because onItemClick, onChangedValue and setValue all
         * branch on them. Ids without a row in the table, such as NOTIFICATION_ALERT_ID, still
         * pass through setValue: no row changes, but with save true the fetched visiophone is
         * still updated and sent.
         */
        static final int MY_HI_ID = 107;
        static final int MY_PROFILE_ID = 100;
        static final int NAME_ID = 101;
        static final int HI_NAME = 102;
        static final int MY_NOTIFICATIONS_ID = 103;
        static final int NOTIFICATION_ALERT_ID = 104;
        static final int NOTIFICATION_HOURS_START_ID = 105;
        static final int NOTIFICATION_HOURS_END_ID = 106;
        static final int LED_COLOR_ID = 108;
        public static final int MY_AUTO_REPLY_ID = 109;
        static final int MY_ACTION_BUTTONS_ID = 110;
        static final int VISIOPHONE_ALARM_ID = 113;
        static final int PROXIMITY_DETECTION_ID = 114;
        static final int MOTION_SENSOR_RANGE_ID = 115;
        static final int CHANGE_WIFI_ON_HI_ID = 116;
        static final int TTS_LANGUAGE_ID = 117;
        static final int TIME_ZONE_ID = 118;
        static final int CHANGE_USER_PERMISSIONS = 121;

        //SUPPRESION HI
        static final int RESET_HI = 122;

        static final int CHANGE_ADDRESS_HI = 123;

        static final int IMEI = 124;

        static final int PAIRING_CARILLON = 125;

        static final int HI_NOT_FOUND_NOTIFICATION = 126;

        @Retention(RetentionPolicy.SOURCE)
        @interface ParamId {
        }

        GenericParameter(int id, int layout, String label, Object value, boolean requireAdmin) {
            this.id = id;
            this.layout = layout;
            this.label = label;
            this.value = value;
            this.requireAdmin = requireAdmin;
        }
    }

    /**
     * The constants are layout resource ids used as view types, and onCreateViewHolder inflates
     * the view type directly, so each one must name a real layout.
     */
    public static class ParamLayout {
        @IntDef({BUTTON_LIGN, CATEGORY, ARROW, CHECKBOX, VALUE})
        @Retention(RetentionPolicy.SOURCE)
        @interface IParamLayout {
        }

        static final int CATEGORY = R.layout.pref_category;
        public static final int VALUE = R.layout.pref_label_value;
        static final int ARROW = R.layout.pref_label_arrow;
        static final int CHECKBOX = R.layout.pref_label_checkbox;
        static final int BUTTON_LIGN = R.layout.pref_line_button;
    }

    /**
     * Static so the static setValue can call notifyItemChanged on it. onCreateView replaces it
     * each time, and it must be set before setValue runs.
     */
    private static ParamAdapter mAdapter;

    /**
     * Both managers are injected at the start of onCreateView, so they are null before the view is
     * first created.
     */
    @Inject
    VeltenixObjectsManager objectsManager;
    private AlertDialog alertDialog;

    @Inject
    UserManager userManager;

    /**
     * Last recorder status fetched in refreshContent. It stays null until that request succeeds,
     * and in that case the auto-reply dialog gets null.
     */
    private Responses.RecorderStatus recorderStatus;

    /**
     * Taken once from the current visiophone in onCreateView. It stays null if there was none, and
     * later refreshes do not update it.
     */
    private String vuid;

    /**
     * Asks for confirmation, then resets the visiophone on the service. On success, if the manager
     * still lists more than one vuid, only this one is removed locally; otherwise the user is
     * logged out and sent to the splash screen. A failed reset shows a retry snackbar and changes
     * nothing else.
     */
    public void resetHi() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.reset_confirm);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.getApplication().veltenixAPI.visiophoneService().reset(vuid, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {

                        // The count is taken before deleteHiFromList removes this vuid, so a count
                        // of 2 means one visiophone will remain.
                        if (objectsManager.getVisophonesVuid().size()>1){
                            deleteHiFromList(vuid);
                        }else {

                            Log.i(TAG, "Reset OK");

                            MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    // Both logout callbacks log out locally and restart at the
                                    // splash screen, so a failed server logout still ends the
                                    // session on the phone.
                                    userManager.doLogOut();
                                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                                    // FLAG_ACTIVITY_NEW_TASK, which empties the back stack before
                                    // the splash screen starts.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.e(TAG, "Logout failed !", t);

                                    userManager.doLogOut();
                                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "Visio-phone service reset failed !", t);
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    /**
     * Removes the vuid locally, closes the current activity and brings HiActivity forward with
     * REFRESH_ACTIVITY set. It then makes the first remaining visiophone current.
     */
    private void deleteHiFromList(String vuid){

        objectsManager.deleteVisiophone(vuid);
        getActivity().finish();
        Intent intent=new Intent(getActivity(),HiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("REFRESH_ACTIVITY", true);
        startActivity(intent);

        // Runs after deleteVisiophone, so index 0 is read from the list as the manager holds it
        // after the deletion. resetHi calls this only when the count before deletion was above
        // one.
        objectsManager.changeVisiophone(objectsManager.getVisiophonesObjects().get(0).getVuid());

    }

    /**
     * Registered for ACTION_REFRESH_HOME from onCreateView until onDestroyView. onChangedValue
     * sends that action itself after an action-button edit, so this screen fetches again too.
     */
    private final BroadcastReceiver paramBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: refresh params");
            refreshContent();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Injection has to run before objectsManager is first used two lines below.
        MainApplication.getComponent().inject(this);

        if (objectsManager.getCurrentVisophone() != null) {
            vuid = objectsManager.getCurrentVisophone().getVuid();
        }

        ViewGroup fragment = (ViewGroup) inflater.inflate(R.layout.management_param_fragment, container, false);

        RecyclerView mRecyclerView = fragment.findViewById(R.id.param_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The new adapter is stored in the static field before refreshContent, because
        // refreshContent calls setData on it.
        mRecyclerView.setAdapter(mAdapter = new ParamAdapter());
        // Taps are delivered with the adapter position through onItemClick.
        mRecyclerView.addOnItemTouchListener(new RecyclerOnClickListener(getContext(), this));

        // The visiophone an earlier view loaded, possibly another one, takes no edit made here.
        ParamAdapter.paramAdapterVisiophone = null;
        refreshContent();

        // Registered on the application context and paired with the unregisterReceiver call in
        // onDestroyView.
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).registerReceiver((paramBroadcastReceiver),
                new IntentFilter("ACTION_REFRESH_HOME"));

        return fragment;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(paramBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Sets the row list first, so rows appear at once with whatever values they already hold. It
     * then starts two independent async requests. The visiophone get fills the rows with save
     * false, so nothing is sent back, and keeps the visiophone for later saves. The recorder
     * request stores recorderStatus. Either failure only logs, leaving the earlier values in
     * place.
     */
    private void refreshContent() {

        // Without a current visiophone (vuid is then null) only the rows open to everyone are
        // listed, and the requests below fail.
        if (objectsManager.getCurrentVisophone() != null && objectsManager.getCurrentVisophone().isAdmin()) {
            // Admins get the static list itself, so the adapter and this field share one list
            // object.
            mAdapter.setData(parameters);
        }
        else {
            // Non-admins get a new list holding the same GenericParameter objects, limited to
            // those with requireAdmin false.
            List<GenericParameter> listParameters = new ArrayList<>();
            for (GenericParameter tmp : parameters) {
                if (!tmp.requireAdmin) {
                    listParameters.add(tmp);
                }
            }
            mAdapter.setData(listParameters);
        }

        MainApplication.getApplication().veltenixAPI.visiophoneService().get(vuid, new VeltenixAPI.ResponseCallback<Responses.Visiophone>() {
            @Override
            public void onSuccess(Responses.Visiophone visophone) {

                Log.i(TAG, "visiophone:" + visophone._id);
                // Every setValue here uses save false. Ids with no row, such as the notification
                // hours, change nothing.
                mAdapter.setValue(GenericParameter.IMEI, visophone._id, false);

                mAdapter.setValue(GenericParameter.NOTIFICATION_HOURS_START_ID, visophone.notificationStart, false);


                mAdapter.setValue(GenericParameter.NOTIFICATION_HOURS_END_ID, visophone.notificationEnd, false);
                mAdapter.setValue(GenericParameter.NAME_ID, visophone.screenName, false);
                mAdapter.setValue(GenericParameter.NOTIFICATION_ALERT_ID, visophone.isNotificationEnabled, false);

                // Values of 11 and above are stored with an offset of 11, which is removed here;
                // smaller values, including -1, pass unchanged. Example: stored 14 shows index 3,
                // while stored -1 stays -1 and is bound as the light_off text because it is
                // outside the colour array.
                int ledColor = visophone.ledColor.intValue() >= 11 ? visophone.ledColor.intValue() - 11 : visophone.ledColor.intValue();
                mAdapter.setValue(GenericParameter.LED_COLOR_ID,ledColor,false);

                // The number becomes an int index into the TTS language array. An index outside
                // that array shows default_language.
                mAdapter.setValue(GenericParameter.TTS_LANGUAGE_ID, visophone.ttsLanguage.intValue(), false);
                mAdapter.setValue(GenericParameter.TIME_ZONE_ID, visophone.timeZone, false);
                mAdapter.setValue(GenericParameter.VISIOPHONE_ALARM_ID, visophone.isAntiTheftAlarmEnabled, false);
                mAdapter.setValue(GenericParameter.PROXIMITY_DETECTION_ID, visophone.isUserDetectionEnabled, false);
                // setValue splits this value: a range above 9 is shown minus 10 and sets
                // fastMotionExcluded.
                mAdapter.setValue(GenericParameter.MOTION_SENSOR_RANGE_ID, visophone.sensorRange.intValue(), false);
                mAdapter.setValue(GenericParameter.HI_NAME, visophone.description, false);
                mAdapter.setValue(GenericParameter.HI_NOT_FOUND_NOTIFICATION, visophone.disconnectionEmailAlert,false);


                // action buttons
                List<ActionButtonData> data = new ArrayList<>(2);
                // Two fixed slots, so the list always has size 2, and a slot with no matching dry
                // contact stays null.
                data.add(null);data.add(null);
                // RELAY1, in any letter case, fills slot 0 and every other commandId fills slot 1,
                // so when several contacts match a slot the last one wins. isOnHold counts only
                // when it is Boolean TRUE, and a missing delay becomes 15.
                for (Objects.DryContact dryContact:visophone.dryContacts) {
                    String name = dryContact.name;
                    String commandId = dryContact.commandId;
                    String icon = dryContact.icon;
                    if (commandId.equalsIgnoreCase("RELAY1"))
                        data.set(0, new ActionButtonData("RELAY1",icon,name,Boolean.TRUE.equals(dryContact.isOnHold),dryContact.delay!=null?dryContact.delay.intValue():15));
                    else
                        data.set(1, new ActionButtonData("RELAY2",icon,name,Boolean.TRUE.equals(dryContact.isOnHold),dryContact.delay!=null?dryContact.delay.intValue():15));
                }
                mAdapter.setValue(GenericParameter.MY_ACTION_BUTTONS_ID,data,false);
                // Set after the rows are filled. Until it is set, every save branch in setValue is
                // skipped because each one requires it.
                mAdapter.paramAdapterVisiophone = visophone;

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "visiophoneService get failed !", t);
            }
        });

        MainApplication.getApplication().veltenixAPI.visiophoneService().getRecorder(vuid, new VeltenixAPI.ResponseCallback<Responses.RecorderStatus>() {
            @Override
            public void onSuccess(Responses.RecorderStatus recorderStatus) {
                // Kept so the auto-reply dialog opens with the current answering machine flag and
                // onChangedValue can update it.
                ParametersFragment.this.recorderStatus = recorderStatus;
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "visiophoneService get failed !", t);
            }
        });
    }

    /**
     * Turns the tapped row into its id through the static list and picks the action. Checkbox rows
     * toggle and save at once, editable rows open a dialog that gets only the position, and the
     * remaining rows start activities or the reset flow.
     */
    @Override
    public void onItemClick(View view, int position) {

        Log.i(TAG, "onItemClick: position=" + position);

        BasePrefEditDialogFragment fragment = null;

        switch (ParamAdapter.getId(position)) {

            case GenericParameter.NAME_ID:
            case GenericParameter.HI_NAME:
                fragment = NameEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.NOTIFICATION_ALERT_ID:
            case GenericParameter.VISIOPHONE_ALARM_ID:
            case GenericParameter.HI_NOT_FOUND_NOTIFICATION:
            case GenericParameter.PROXIMITY_DETECTION_ID:
                // The toggle reads the row's current Boolean, negates it and saves it. The row
                // must therefore already hold a Boolean; both checkbox rows in the table start at
                // false.
                ParamAdapter.toggleValue(ParamAdapter.getId(position));
                break;
            case GenericParameter.NOTIFICATION_HOURS_START_ID:
            case GenericParameter.NOTIFICATION_HOURS_END_ID:
                fragment = HoursEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.LED_COLOR_ID:
                fragment = LedEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.MY_AUTO_REPLY_ID :
                // Needs a current visiophone and its subscription. Without the answering machine
                // permission, a permission dialog is shown and no fragment is opened.
                if(objectsManager.getCurrentVisophone().getSubscription().permission_answering_machine) {
                    // Passes null while the recorder status has not arrived. This fragment is
                    // passed here and is also set as the result listener below.
                    fragment = AutoReplyEditDialogFragment.newInstance(position, recorderStatus != null ? recorderStatus.answeringMachine : null, this);
                } else {
                    PermissionDialogUtils.showPermissionDialog(getActivity());
                }
                break;
            case GenericParameter.MY_ACTION_BUTTONS_ID :
                fragment = ActionButtonsEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.MOTION_SENSOR_RANGE_ID :
                fragment = SensorRangeEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.CHANGE_WIFI_ON_HI_ID :
                fragment = WifiEditDialogFragment.newInstance(position);
                break;
            case GenericParameter.TTS_LANGUAGE_ID :
                fragment = TTSLanguageDialogFragment.newInstance(position);
                break;
            case GenericParameter.TIME_ZONE_ID :
                fragment = TimeZoneDialogFragment.newInstance(position);
                break;
            case GenericParameter.RESET_HI:
                resetHi();
                break;
            case GenericParameter.CHANGE_ADDRESS_HI:
                Intent intent = new Intent(getActivity(), AddressActivity.class);
                intent.putExtra("FROM_PARAMETERS",true);
                startActivity(intent);
                break;
            case GenericParameter.PAIRING_CARILLON :
                startActivity(new Intent(getActivity(),PairingCarillonActivity.class));
                break;
        }

        // Only the dialog cases set fragment; toggles, reset and activity launches leave it null.
        if (fragment != null) {
            fragment.setOnDialogResultListener(this);
            fragment.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onPause(){
        // Dismissed on pause so the loading dialog does not stay up after the fragment leaves the
        // screen.
        dismissAlertDialog();
        super.onPause();
    }

    /**
     * Does nothing once the view is gone, because the snackbar needs a view to attach to.
     */
    public void hiIsBusyMessage() {
        View view = getView();
        if (view != null) {
            Snackbar.make(view, getString(R.string.error_hi_busy), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Always leaves the field null, so the next showAlertDialog creates a fresh dialog.
     */
    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        } else {
            Log.e(TAG,"dialog is not null");
            // A dialog that failed to show or was closed by the user is dropped too.
            alertDialog = null;
        }
    }

    /**
     * Shows at most one loading dialog at a time; a call while one is held only logs. If show
     * throws, the reference is kept, so later calls only log until dismissAlertDialog clears it.
     */
    public void showAlertDialog() {
        if (alertDialog ==null) {
            alertDialog = DialogUtils.createLoadingDialog(getContext());
            if (alertDialog != null) {
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "showAlertDialog failed !", e);
                }
            } else {
                Log.e(TAG, "showAlertDialog : dialog is null");
            }
        } else {
            Log.e(TAG,"showAlertDialog : alertDialog not null");
        }
    }

    // interface used to update parent fragment UI when a modification
    // has been made in a child fragment
    @Override
    public void onChangedValue(int id, Object object) {
        // Applies a dialog result. The value ids listed first go to setValue with save true, which
        // updates the row and, once a visiophone has been fetched, the server.
        Log.i(TAG, "onChangedValue: id=" + id + ", value=" + object);
        switch (id) {
            case GenericParameter.NAME_ID:
            case GenericParameter.HI_NAME:
            case GenericParameter.LED_COLOR_ID:
            case GenericParameter.NOTIFICATION_HOURS_START_ID:
            case GenericParameter.NOTIFICATION_HOURS_END_ID:
            case GenericParameter.TTS_LANGUAGE_ID:
            case GenericParameter.TIME_ZONE_ID:
            case GenericParameter.MOTION_SENSOR_RANGE_ID:
                ParamAdapter.setValue(id, object, true);
                break;
            case GenericParameter.MY_AUTO_REPLY_ID:
                // Only the local recorder status changes here. The object must be a Boolean, and
                // nothing is recorded when the status was never fetched.
                if (recorderStatus != null) {
                    recorderStatus.answeringMachine = (Boolean) object;
                }
                break;
            case GenericParameter.MY_ACTION_BUTTONS_ID:
                // setValue has no save branch for this id, so only the row changes. The broadcast
                // then makes the receivers, this screen included, refresh.
                ParamAdapter.setValue(id, object, true);
                Log.i(TAG, "onChangedValue: send refresh home");
                Intent intent = new Intent("ACTION_REFRESH_HOME");
                LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).sendBroadcast(intent);
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }

    /**
     * All row state is static, so the fragment and the dialogs read the same rows through the
     * static helpers. An instance only serves the RecyclerView.
     */
    public static class ParamAdapter extends RecyclerView.Adapter<ParamAdapter.GenericViewHolder> {

        /**
         * This is cleared when a fragment's view is created and set only when the get in
         * refreshContent succeeds. It is static so the static setValue can reach it.
         */
        private static Objects.Visiophone paramAdapterVisiophone = null; //visiophone filled in refreshContent and used in update user settings

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's layout resource id.
            return getLayout(position);
        }

        /**
         * Positions index the list last given to setData, which may be the filtered non-admin
         * list.
         */
        public static int getId(int position) {
            return datas.get(position).id;
        }

        public static String getLabel(int position) {
            return datas.get(position).label;
        }

        static int getLayout(int position) {
            return datas.get(position).layout;
        }

        public static Object getValue(int position) {
            return datas.get(position).value;
        }

        private static List<GenericParameter> datas = new ArrayList<>();
        /**
         * setValue sets this when a motion sensor range above 9 is stored and clears it for values
         * up to 9.
         */
        private static boolean fastMotionExcluded = false;

        public static boolean isFastMotionExcluded() {
            return fastMotionExcluded;
        }

        /**
         * Keeps the given list by reference, not as a copy, and redraws every row.
         */
        public void setData(List<GenericParameter> datas) {
            ParamAdapter.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            // The view type is inflated as the layout itself.
            v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            switch (viewType) {
                case ParamLayout.CATEGORY:
                case ParamLayout.BUTTON_LIGN:
                case ParamLayout.ARROW:
                    return new GenericViewHolder(v);
                case ParamLayout.CHECKBOX:
                    return new SwitchViewHolder(v);
                case ParamLayout.VALUE:
                    return new TextViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(GenericViewHolder holder, int position) {
            // Label-only rows bind just the label. Checkbox rows bind a Boolean, and value rows
            // are converted according to their id.
            switch (getItemViewType(position)) {
                case ParamLayout.CATEGORY:
                case ParamLayout.BUTTON_LIGN:
                case ParamLayout.ARROW:
                    holder.update(getLabel(position));
                    break;
                case ParamLayout.CHECKBOX:
                    ((SwitchViewHolder) holder).update(getLabel(position), (Boolean) getValue(position));
                    break;
                case ParamLayout.VALUE:
                    // LED rows index an int array of string resources, and an out-of-range index
                    // such as -1 shows light_off. TTS rows index a string array and fall back to
                    // default_language. Motion rows pass -1, so an out-of-range index leaves the
                    // text as it was. Dates are formatted, and every other value row, such as the
                    // names, time zone and IMEI, is cast to String.
                    if (getItemId(position) == GenericParameter.LED_COLOR_ID) {
                        ((TextViewHolder) holder).update(getLabel(position), (int) getValue(position), LedEditDialogFragment.COLOR_STRING_RESOURCES, R.string.light_off);
                    } else if (getItemId(position) == GenericParameter.TTS_LANGUAGE_ID) {
                        ((TextViewHolder) holder).update(getLabel(position), (int) getValue(position), R.array.country_flags_string, R.string.default_language);
                    } else if (getItemId(position) == GenericParameter.MOTION_SENSOR_RANGE_ID) {
                        ((TextViewHolder) holder).update(getLabel(position), (int) getValue(position), R.array.motion_sensor_range_values, -1);
                    } else if(getItemId(position)== GenericParameter.NOTIFICATION_HOURS_START_ID) {
                        Date date = (Date) getValue(position);
                        ((TextViewHolder) holder).update(getLabel(position), date);
                    } else if(getItemId(position)== GenericParameter.NOTIFICATION_HOURS_END_ID) {
                        Date date = (Date) getValue(position);
                        ((TextViewHolder) holder).update(getLabel(position), date);
                    } else {
                        ((TextViewHolder) holder).update(getLabel(position), (String) getValue(position));
                    }

                    break;
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is the parameter id, so the value branches above match on it.
            return getId(position);
        }

        static class GenericViewHolder extends RecyclerView.ViewHolder {
            final TextView label;

            GenericViewHolder(View view) {
                super(view);
                // Every row layout is expected to contain a view with id label.
                label = view.findViewById(R.id.label);
            }

            void update(String text) {
                label.setText(text);
            }
        }

        private static class TextViewHolder extends GenericViewHolder {
            final TextView value;

            TextViewHolder(View view) {
                super(view);
                value = view.findViewById(R.id.value);
                // Selectable so the user can select and copy a shown value such as the IMEI.
                value.setTextIsSelectable(true);
            }

            void update(String label, String text) {
                super.update(label);
                value.setText(text);
            }

            /**
             * Looks up a string array. An index inside it sets that entry; otherwise defaultRes is
             * used unless it is -1. Example: motion index 2 shows the third entry of
             * motion_sensor_range_values.
             */
            void update(String label, int index, int resArray, int defaultRes) {
                super.update(label);
                String[] array = value.getResources().getStringArray(resArray);
                if (index >= 0 && index < array.length) {
                    value.setText(array[index]);
                } else if (defaultRes != -1) {
                    value.setText(defaultRes);
                }
            }

            /**
             * Same rule as above, but the array holds string resource ids, which setText resolves.
             */
            void update(String label, int index, int[] array, int defaultRes) {
                super.update(label);
                if (index >= 0 && index < array.length) {
                    value.setText(array[index]);
                } else if (defaultRes != -1) {
                    value.setText(defaultRes);
                }
            }

            void update(String label, Date date) {
                super.update(label);
                value.setText(HiDateUtils.getFormattedTime(date));
            }
        }

        private static class SwitchViewHolder extends GenericViewHolder {
            private final CheckBox checkBox;

            SwitchViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.value);
            }

            private void update(String label, Boolean checked) {
                super.update(label);
                // The Boolean is unboxed here, so a checkbox row must hold a Boolean and never
                // null.
                checkBox.setChecked(checked);
            }
        }

        private static void toggleValue(@GenericParameter.ParamId int id) {

            // Negates the row's current value and saves it with save true.
            setValue(id, !(Boolean) getValueForId(id), true);
        }

        /**
         * Returns the first matching row's value, or null when no row in the current list has this
         * id.
         */
        private static Object getValueForId(@GenericParameter.ParamId int id) {
            for (GenericParameter param : datas) {
                if (param.id == id) {
                    return param.value;
                }
            }
            return null;
        }

        /**
         * Works in two phases. First, every row with this id in the current list takes the value
         * and is redrawn by index. Then, when save is true and a visiophone has been fetched, the
         * matching field is set on it and the whole object is sent through update. The callbacks
         * only log, so the row keeps the new value even if the update fails.
         */
        private static void setValue(@GenericParameter.ParamId int id, Object value, boolean save) {
            Log.i(TAG, "setValue: id=" + id + ", value=" + value);
            int i = 0;
            for (GenericParameter param : datas) {
                if (param.id == id) {
                    // Example: 12 gives a row value of 2 with fastMotionExcluded true, and 7 gives
                    // 7 with the flag false. The save branch further down stores the unreduced 12
                    // in sensorRange.
                    if (id == GenericParameter.MOTION_SENSOR_RANGE_ID) {
                        int rangeValue = (int) value;
                        if (rangeValue > 9) {
                            param.value = rangeValue - 10;
                            fastMotionExcluded = true;
                        } else {
                            param.value = rangeValue;
                            fastMotionExcluded = false;
                        }
                    } else {

                        param.value = value;
                    }

                    // i counts every row in the list, so it is the position of the matching row.
                    mAdapter.notifyItemChanged(i);
                }
                i++;
            }
            if (save) {

                if (id == GenericParameter.NAME_ID) {
                    Log.i(TAG, "setValue: NAME");

                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.screenName = (String) value;

                        // The whole fetched object is sent, so its other fields carry the values
                        // last fetched or set on this screen.
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Hi screen name updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating Hi screen name !", t);
                            }
                        });
                    }


                } else if (id == GenericParameter.HI_NAME) {
                    Log.i(TAG, "setValue: NAME");

                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.description = (String) value;

                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Hi  name updated successfully");
                                // On success, this update also reloads the manager's objects for
                                // the current visiophone.
                                MainApplication.getApplication().getObjectsManager().loadVeltenixObjects(MainApplication.getApplication().getObjectsManager().getCurrentVisophone(), true);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating Hi name !", t);
                            }
                        });
                    }

                }else if (id == GenericParameter.NOTIFICATION_ALERT_ID) {
                    Log.i(TAG, "setValue: NOTIFICATION_ALERT_ID");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.isNotificationEnabled = (Boolean) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "IsNotificationEnabled state updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating IsNotificationEnabled state !", t);
                            }
                        });
                    }



                } else if (id == GenericParameter.NOTIFICATION_HOURS_START_ID) {
                    Log.i(TAG, "setValue: NOTIFICATION_HOURS_START_ID");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.notificationStart = (Date) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Notification start updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating notification start !", t);
                            }
                        });
                    }

                } else if (id == GenericParameter.NOTIFICATION_HOURS_END_ID) {
                    Log.i(TAG, "setValue: NOTIFICATION_HOURS_END_ID");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.notificationEnd = (Date) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Notification end updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating notification end !", t);
                            }
                        });
                    }
                } else if (id == GenericParameter.LED_COLOR_ID) {
                    Log.i(TAG, "setValue: LED_COLOR_ID");
                    if (paramAdapterVisiophone != null) {
                        // stored LED colors are offset by 11, negative means off
                        int colorValue = Integer.parseInt(value.toString());
                        // Parsing value.toString accepts an Integer or its text. Example: index 3
                        // is stored as 14, which refreshContent turns back into 3; any negative
                        // index is stored as -1.
                        paramAdapterVisiophone.ledColor = colorValue < 0 ? -1 : colorValue + 11;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "LEDs color updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating LEDs color !", t);
                            }
                        });
                    }

                } else if (id == GenericParameter.TTS_LANGUAGE_ID) {
                    Log.i(TAG, "setValue: TTS_LANGUAGE_ID");
                    if (paramAdapterVisiophone != null) {
                        // Must be a Number and is stored as given.
                        paramAdapterVisiophone.ttsLanguage = (Number) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "TTS language updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating TTS language !", t);
                            }
                        });
                    }
                } else if (id == GenericParameter.TIME_ZONE_ID) {
                    Log.i(TAG, "setValue: TIME_ZONE_ID");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.timeZone = (String) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Time zone updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating time zone !", t);
                            }
                        });
                    }
                } else if (id == GenericParameter.VISIOPHONE_ALARM_ID) {
                    Log.i(TAG, "setValue: VISIOPHONE_ALARM_IDs");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.isAntiTheftAlarmEnabled = (Boolean) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Anti theft alarm state updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating anti theft alarm state !", t);
                            }
                        });
                    }

                } else if (id == GenericParameter.PROXIMITY_DETECTION_ID) {
                    Log.i(TAG, "setValue: PROXIMITY_DETECTION_ID");
                    if (paramAdapterVisiophone != null) {
                        paramAdapterVisiophone.isUserDetectionEnabled = (Boolean) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "User beacon detection state updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating user beacon detection state !", t);
                            }
                        });
                    }
                } else if (id == GenericParameter.MOTION_SENSOR_RANGE_ID) {
                    Log.i(TAG, "setValue: MOTION_SENSOR_RANGE_ID");
                    if (paramAdapterVisiophone != null) {
                        // Stores the value as passed, before the minus 10 that the row shows.
                        paramAdapterVisiophone.sensorRange = (Number) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Motion sensor range updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating motion sensor range !", t);
                            }
                        });
                    }

                } else if (id == GenericParameter.PAIRING_CARILLON) {

                    // Only logs; nothing is sent for this id.
                    Log.d(TAG,"hey : j'appui sur pairing !!!");
                } else if (id == GenericParameter.HI_NOT_FOUND_NOTIFICATION){
                    if (paramAdapterVisiophone != null) {
                        // Email and push alerts both take the single checkbox value, while
                        // refreshContent reads back only the email flag.
                        paramAdapterVisiophone.disconnectionEmailAlert = (Boolean) value;
                        paramAdapterVisiophone.disconnectionPushAlert = (Boolean) value;
                        MainApplication.getApplication().veltenixAPI.visiophoneService().update(paramAdapterVisiophone._id, paramAdapterVisiophone, new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Disconnection alert state updated successfully");
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e(TAG, "Error while updating disconnection alert state !", t);
                            }
                        });
                    }
                }
            }
        }
    }
}
