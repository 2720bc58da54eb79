/*
 * Home screen of the currently selected visiophone: it shows the latest photo, the date of the
 * last notification, a muted icon and relay (dry contact) buttons, and opens a conference session
 * or triggers a relay when tapped. Its data comes from objectsManager's current visiophone and
 * that visiophone's latest page. refreshHome redraws from this data on resume, on a
 * HAS_LOADED_HOME EventBus event and on a local_refresh_Intent broadcast, while an
 * ACTION_REFRESH_HOME broadcast instead asks objectsManager to reload. Relay presses either open
 * the PIN screen or, after a confirmation dialog, activate the relay and broadcast
 * ACTION_HOLD_DRY_CONTACT so the controller can start its hold display. Local receivers live from
 * onCreateView to onDestroyView, and EventBus registration lasts from onStart to onStop.
 */
package com.veltenix.appli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.bumptech.glide.Glide;
import com.veltenix.appli.DryContactsSecurityActivity;
import com.veltenix.appli.HistoryDetailActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.controllers.DryContactsController;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.DialogUtils;
import com.veltenix.appli.utils.HiDateUtils;
import com.veltenix.appli.utils.VisiophoneBindingCallback;
import com.veltenix.appli.utils.VisiophoneBindingUtils;
import com.veltenix.appli.view.HomeHeaderView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks itself so that onClick can dispatch by view id; onCreateView sets this
 * listener on the play button.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Recreated with each view in onCreateView, so it must not be used before that. It gets relay
     * state from refreshHome and hold requests from mDryContactsReceiver.
     */
    private DryContactsController dryContactsController;
    public final static int HISTORY_DETAILS_REQUEST_CODE = 43;
    public final static int HISTORY_VIDEO_DETAILS_REQUEST_CODE = 44;

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Action of the local broadcast that makes this fragment redraw from the data it already has,
     * without reloading.
     */
    public static final String local_refresh_Intent = "com.veltenix.appli.refresh";
    public static final String ACTION_HOLD_DRY_CONTACT = "ACTION_HOLD_DRY_CONTACT";
    /**
     * Unlike local_refresh_Intent, this action does not redraw directly: it calls
     * objectsManager.loadVeltenixObjects for the current visiophone.
     */
    public static final String ACTION_REFRESH_HOME = "ACTION_REFRESH_HOME";
    /**
     * Extras of ACTION_HOLD_DRY_CONTACT: the relay command id, the activation time in epoch
     * milliseconds, and the hold delay. The receiver falls back to 15 when the delay is missing.
     */
    public static final String EXTRA_DRY_CONTACT_COMMAND_ID = "EXTRA_DRY_CONTACT_COMMAND_ID";
    public static final String EXTRA_DRY_CONTACT_TIMESTAMP = "EXTRA_DRY_CONTACT_TIMESTAMP";
    public static final String EXTRA_DRY_CONTACT_DELAY = "EXTRA_DRY_CONTACT_DELAY";

    /**
     * Visiophone id that relay commands are sent to. onCreateView sets it and refreshHome updates
     * it, so it stays null while no visiophone is current.
     */
    private String vuid;
    private boolean someCodeWaitingForAttach = false;

    /**
     * Loading dialog shown after the play button is tapped. showAlertDialog builds one only while
     * this is null, and dismissAlertDialog resets it to null only after dismissing a dialog that
     * is showing.
     */
    private AlertDialog alertDialog;

    private VisiophoneBindingUtils visiophoneBindingUtils;
    @BindView(R.id.svHome) NestedScrollView svHome;
    @BindView(R.id.home_image) ImageView ivHeader;
    @BindView(R.id.text_time_contact0) TextView timeTextView0;
    @BindView(R.id.text_time_contact1) TextView timeTextView1;
    @BindView(R.id.home_date) TextView tvHeaderDate;
    @BindView(R.id.home_image_root) HomeHeaderView cvHomeHeader;
    @BindView(R.id.play_button_image) ImageView ivPlayButton;
    @BindView(R.id.circualarSeekBar0) CircularSeekBar circularSeekBar0;
    @BindView(R.id.circualarSeekBar1) CircularSeekBar circularSeekBar1;
    @BindView(R.id.iv_volume_off) ImageView ivVolumeOff;

    /**
     * Package-visible so the generated members injector can assign them. They are injected both in
     * onAttach and again in onCreateView.
     */
    @Inject UserManager userManager;
    @Inject VeltenixObjectsManager objectsManager;
    @Inject SharedPreferencesManager sharedPreferencesManager;

    /**
     * Leaves the views alone and only asks objectsManager to reload the current visiophone,
     * passing true.
     */
    private BroadcastReceiver mRefreshFromCloudReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            objectsManager.loadVeltenixObjects(objectsManager.getCurrentVisophone(), true);
        }
    };
    // Receive from HomeActivity
    private final BroadcastReceiver mRefreshFromHomeActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: refresh home action=" + intent.getAction());
            refreshHome();
        }
    };

    private BroadcastReceiver mDryContactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive in mDryContactsReceiver");
            if (intent != null) {
                String dryContactCommandId = intent.getStringExtra(EXTRA_DRY_CONTACT_COMMAND_ID);
                long timestamp = intent.getLongExtra(EXTRA_DRY_CONTACT_TIMESTAMP, -1);
                int delay = intent.getIntExtra(EXTRA_DRY_CONTACT_DELAY, 15);

                // A broadcast without a command id, or with the timestamp left at its default of
                // -1, is ignored, so only complete hold requests reach the controller.
                if (dryContactCommandId != null && timestamp != -1) {
                    dryContactsController.setOnHold(dryContactCommandId, timestamp, delay);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Binding and injection come first, because the listener, the controller and the vuid
        // lookup below all use bound views or injected managers.
        ButterKnife.bind(this, view);
        MainApplication.getComponent().inject(this);
        ivPlayButton.setOnClickListener(this);
        // The controller receives this view's root and this fragment, so a new one is built each
        // time the view is recreated.
        dryContactsController = new DryContactsController(view, this, getContext());

        if(objectsManager.getCurrentVisophone() != null)
            vuid = objectsManager.getCurrentVisophone().getVuid();

        // add listener on your service callback
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).registerReceiver(
                mRefreshFromHomeActivityReceiver, new IntentFilter(local_refresh_Intent));

        // All three receivers use the application-context LocalBroadcastManager, and onDestroyView
        // must unregister them from that same instance.
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).registerReceiver(
                mDryContactsReceiver, new IntentFilter(ACTION_HOLD_DRY_CONTACT));

        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).registerReceiver(
                mRefreshFromCloudReceiver, new IntentFilter(ACTION_REFRESH_HOME));

        // The two circular seek bars are for display only; disabling them stops the user from
        // dragging them.
        circularSeekBar0.setEnabled(false);
        circularSeekBar1.setEnabled(false);

        visiophoneBindingUtils = new VisiophoneBindingUtils(sharedPreferencesManager,
                objectsManager,
                userManager);

        // Runs on each view creation. On success it shows a toast and asks objectsManager to check
        // visiophones, but it does neither if the fragment is no longer attached to an activity by
        // then.
        visiophoneBindingUtils.acceptAllInvitations(new VisiophoneBindingCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Accept all invitations success");
                if(getActivity() == null)
                    return;
                Toast.makeText(getActivity(), R.string.new_hi_joined, Toast.LENGTH_LONG).show();
                objectsManager.checkVisiophones();
            }

            @Override
            public void onFailure(int statusCode) {
                Log.d(TAG, "Accept all invitations failed");
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events that arrive while the fragment is stopped are not received; the refreshHome call
        // in onResume covers a home redraw missed this way.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent event) {
        // Runs on the main thread and reacts to two event types only; any other type is ignored.
        if (event.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME) {
            refreshHome();
        } else if(event.getType() == VeltenixEvent.VeltenixEventType.NEED_LOGOUT) {
            // Logs out, then starts the splash screen with CLEAR_TASK and NEW_TASK, which removes
            // the existing task so Back cannot return to this screen.
            userManager.doLogOut();

            Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreatedBegin");

        Log.d(TAG, "onViewCreatedBegin");
    }

    @Override
    public void onDestroyView() {
        // Removes each receiver registered in onCreateView, so a recreated view does not end up
        // with duplicate registrations receiving each broadcast twice.
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(mRefreshFromHomeActivityReceiver);
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(mRefreshFromCloudReceiver);
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(mDryContactsReceiver);
        dismissAlertDialog();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // onClick disables the play button while it handles a tap; this makes sure the button is
        // usable again on return.
        ivPlayButton.setEnabled(true);
        Log.d(TAG, "onResumeEnd");
        refreshHome();

    }

    @OnClick(R.id.ll_time_contact)
    public void goToNotifActivity() {
        Intent intent = new Intent(getContext(), HistoryDetailActivity.class);
        getActivity().overridePendingTransition(R.anim.slide_up_activity, R.anim.slide_out_activity);
        startActivity(intent);
    }

    /**
     * Redraws from the current visiophone and returns without touching any view when there is
     * none.
     */
    private void refreshHome() {
        Log.i(TAG, "refreshHome: ");
        if (objectsManager.getCurrentVisophone() == null) {
            return;
        }

        // The relays below act on the Hi shown, which may have changed since the view was created.
        vuid = objectsManager.getCurrentVisophone().getVuid();
        checkVuidIsMuted(objectsManager.getCurrentVisophone().getVuid());

        // Everything below needs both the latest page and its dryContacts list. If either is null,
        // only vuid and the mute icon are updated.
        if (objectsManager.getCurrentVisophone().getmLatestCybenexPage() != null && objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts != null) {

            for (Objects.DryContact dryContact : objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts) {
                // The match ignores case: "relay1" or "RELAY1" goes to slot 0 and RELAY2 to slot
                // 1. Any other command id is skipped but still counts in the size passed to
                // setNbButtons.
                if (dryContact.commandId.equalsIgnoreCase("RELAY1")) {
                    dryContactsController.update(dryContact, 0);
                } else if (dryContact.commandId.equalsIgnoreCase("RELAY2")) {
                    dryContactsController.update(dryContact, 1);
                }
            }
            dryContactsController.setNbButtons(objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.size());
            // The header date starts as now and is replaced by the creation time of the last
            // notification when one exists. For example, a notification from yesterday shows as
            // day and month.
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            Date date = cal.getTime();
            updateDate(date);

            Objects.Notification notification = objectsManager.getCurrentVisophone().getmLatestCybenexPage().lastNotification;
            if (notification != null) {
                updateDate(notification.createdAt);
            }

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            // The image is reloaded only when the page has a media URL, but the picture itself
            // comes from the visiophone's current photo file, not from that URL.
            if (objectsManager.getCurrentVisophone().getmLatestCybenexPage().mediaUrl != null) {
                getImageForHome();
            }
        }
    }

    /**
     * Glide loads with the application context, so the request is not tied to this fragment's
     * lifecycle. A null photo file falls back to the logoload drawable.
     */
    private void getImageForHome() {
        Log.d(TAG, "je rentre dans le get image for home : ");
        File imageFile = objectsManager.getCurrentVisophone().getCurrentPhotoFile();
        if (imageFile != null) {
            Glide.with(MainApplication.getApplication().getApplicationContext()).load(imageFile).into(ivHeader);
        } else {
            Glide.with(MainApplication.getApplication().getApplicationContext()).load(R.drawable.logoload).into(ivHeader);
        }
    }

    @Override
    public void onPause() {

        // Closes the loading dialog when leaving the screen, before the superclass pause runs.
        dismissAlertDialog();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() == null) {
            someCodeWaitingForAttach = true;
        }
    }

    public void hiIsBusyMessage() {
        // Shows nothing when the fragment currently has no view.
        View view = getView();
        if (view != null) {
            Snackbar.make(view, getString(R.string.error_hi_busy), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button_image:
                // The button is disabled at the start of this case and enabled again at its end
                // within the same call. The join runs on a new thread and through
                // openSessionAndJoin, so re-enabling the button does not wait for either.
                ivPlayButton.setEnabled(false);
                if (isNetworkAvailable()) {
                    showAlertDialog();
                    // Only when a conference listener exists: its streams and video activity are
                    // cleared and the runnable's room is set to null before the join thread
                    // starts.
                    if (MainApplication.getApplication().cybenexConferenceListener != null) {
                        MainApplication.getApplication().cybenexConferenceListener.mediaStream = null;
                        MainApplication.getApplication().cybenexConferenceListener.mVideoActivity = null;
                        MainApplication.getApplication().cybenexConferenceListener.localMediaStream = null;
                        MainApplication.getApplication().mConnectAndJoinRunnable.setRoomToJoin(null);
                        new Thread(
                                MainApplication.getApplication().mConnectAndJoinRunnable
                        ).start();
                        // Receives this fragment, the current user and the current visiophone id.
                        MainApplication.getApplication().mOpenSessionManager.openSessionAndJoin(null,
                                this, userManager.getCurrentUser(), objectsManager.getCurrentVisophone().getVuid());
                    }
                } else {
                    View root = getView();
                    if (root != null) {
                        Snackbar.make(root, getString(R.string.error_check_internet), Snackbar.LENGTH_LONG).show();
                    }
                }
                ivPlayButton.setEnabled(true);
                break;
            // Both home_button_0 and home_button_single act on relay slot 0.
            case R.id.home_button_0:
            case R.id.home_button_single:

                dryContactPressed(0);
                break;
            case R.id.home_button_1:
                dryContactPressed(1);
                break;
        }
    }

    /**
     * Tapping this area acts on relay slot 0.
     */
    @OnClick(R.id.garage_click)
    public void garageClick() {
        Log.d(TAG, "hey: logo garage");
        dryContactPressed(0);
    }

    /**
     * Tapping this area acts on relay slot 1.
     */
    @OnClick(R.id.lumiere_click)
    public void lumiereClick() {
        Log.d(TAG, "hey: logo garage");
        dryContactPressed(1);

    }

    /**
     * With a security code enabled, the relay's command id goes to DryContactsSecurityActivity as
     * EXTRA_DRY_CONTACT_ID. Otherwise a confirmation dialog sends the command directly.
     */
    private void dryContactPressed(int i) {
        if (userManager.getCurrentUser().isSecurityCodeEnabled()) {
            Intent contactPin = new Intent(getContext(), DryContactsSecurityActivity.class);
            contactPin.putExtra("EXTRA_DRY_CONTACT_ID", dryContactsController.getContactId(i));
            startActivity(contactPin);
        } else {
            showDialogNoCode(dryContactsController.getContactId(i));
        }
    }

    private void showDialogNoCode(String dryContactId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.confirm_activate_dryContact);
        // Only the positive button sends the command; cancelling or dismissing the dialog does
        // nothing.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> launchDrycontactWithNoCode(dryContactId));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * The command id "ALARM" goes to activateAlarm. Any other id is looked up in a fresh relay
     * list from the server, because activateDryContact needs the relay's _id, not its command id.
     * A null id is only logged.
     */
    private void launchDrycontactWithNoCode(String dryContactId) {
        if (dryContactId != null) {
            if(!dryContactId.equals("ALARM")) {
                MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid, new VeltenixAPI.ResponseCallback<Responses.DryContacts>() {
                    @Override
                    public void onSuccess(Responses.DryContacts response) {
                        // identify the right dry contact
                        Objects.DryContact whichDryContactToActivate = null;
                        // Takes the first relay whose commandId is equal; unlike in refreshHome,
                        // this match is case-sensitive.
                        for (Objects.DryContact dryContact: response.dryContacts) {
                            if (dryContact.commandId.equals(dryContactId)) {
                                whichDryContactToActivate = dryContact;
                                break;
                            }
                        }
                        if (whichDryContactToActivate != null) {
                            final Objects.DryContact finalWhichDryContactToActivate = whichDryContactToActivate;
                            MainApplication.getApplication().veltenixAPI.visiophoneService()
                                    .activateDryContact(vuid, whichDryContactToActivate._id, "0000", new VeltenixAPI.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // A relay without a delay needs no timer, so nothing
                                            // is shown or broadcast for it.
                                            if (finalWhichDryContactToActivate.delay == null) {
                                                // timer not in Hold mode, nothing special to do here
                                                return;
                                            }

                                            // The application's context: the user may have left
                                            // this screen by the time the answer arrives.
                                            Toast.makeText(MainApplication.getApplication(),
                                                    MainApplication.getApplication().getString(R.string.dry_contact_activated,finalWhichDryContactToActivate.name),
                                                    Toast.LENGTH_LONG).show();

                                            //Dry contact is in Hold mode, update corresponding holdup view
                                            Intent intent = new Intent(HomeFragment.ACTION_HOLD_DRY_CONTACT);
                                            // mDryContactsReceiver handles this while this
                                            // fragment's view exists. For example, a relay with
                                            // delay 15 makes the controller's setOnHold receive
                                            // its command id, the send time and 15.
                                            intent.putExtra(EXTRA_DRY_CONTACT_COMMAND_ID, dryContactId);
                                            intent.putExtra(EXTRA_DRY_CONTACT_DELAY, finalWhichDryContactToActivate.delay.intValue());
                                            intent.putExtra(EXTRA_DRY_CONTACT_TIMESTAMP, System.currentTimeMillis());
                                            LocalBroadcastManager.getInstance(MainApplication.getApplication()).sendBroadcast(intent);
                                            Log.i(TAG, "Dry contact not in Hold mode, nothing special to do here");
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            Log.e(TAG, "visiophoneService activateDryContact failed !", error);
                                        }
                                    });
                        } else {
                            Log.e(TAG, "Can't find which dry contact to activate !");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "visiophoneService getDryContacts failed !", error);
                    }
                });
            } else {
                // A successful alarm activation changes nothing on screen; only a failure is
                // logged.
                MainApplication.getApplication().veltenixAPI.visiophoneService().activateAlarm(vuid, "0000", new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "visiophoneService activateAlarm failed !", error);
                    }
                });
            }
        } else {
            Log.e(TAG, "dryContactId (commandId) is null !");
        }
    }


    /**
     * DateUtils.isToday checks local time: a date at 09:05 today shows only the time, while any
     * other day shows day and month. The date must not be null.
     */
    private void updateDate(Date date) {
        String formattedDate;
        if (DateUtils.isToday(date.getTime())) {
            formattedDate = HiDateUtils.getFormattedTime(date);
        } else {
            formattedDate = HiDateUtils.getDayMonthFormattedDate(date);
        }
        tvHeaderDate.setText(formattedDate);
    }

    public void dismissAlertDialog() {
        // Only a dialog that is showing gets dismissed and forgotten; otherwise this just logs.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        } else {
            Log.e(TAG, "dialog is not null");
        }
    }

    public void showAlertDialog() {
        // Creates and shows a dialog only if none is held. An exception from show() is logged
        // instead of being thrown.
        if (alertDialog == null) {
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
            Log.e(TAG, "showAlertDialog : alertDialog not null");
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts as available only when an active network exists and reports itself connected.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (someCodeWaitingForAttach) {
            someCodeWaitingForAttach = false;
        }
        // Injecting on attach sets the managers even before onCreateView, which injects them a
        // second time.
        MainApplication.getComponent().inject(this);
    }

    private void checkVuidIsMuted(String vuid) {
        // Shows the muted icon only when the user's do-not-disturb collection contains this vuid.
        // A null collection hides the icon.
        if(userManager.getDoNotDisturb() != null) {
            ivVolumeOff.setVisibility(
                    userManager.getDoNotDisturb().contains(vuid) ? View.VISIBLE : View.GONE);
        } else {
            ivVolumeOff.setVisibility(View.GONE);
        }
    }
}
