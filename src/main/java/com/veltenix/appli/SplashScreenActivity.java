/*
 * Routes the app at launch to its first screen. onStart opens CallActivity at once for a
 * push-launched call whose history is already loaded, and asks veltenixObjectsManager to load the
 * Hi list for other push launches. Otherwise it starts a chain: the permission request, then on
 * RECORD_AUDIO the Branch session, any referral or subscription handling, the minimum-version
 * check and onPostVersionCheck, which opens HiActivity or WelcomeActivity or loads the Hi list.
 * The result of that load comes back as a VeltenixEvent to onHistoryLoaded, which opens
 * CallActivity, SubscriptionChangedActivity, HiActivity, NoHiActivity or WelcomeActivity, or waits
 * for connectivity and retries. The fields hasStart, nohi, alreadyCall, forceQuit and roomToJoin
 * are shared by these callbacks and steer which screen each one opens.
 */
package com.veltenix.appli;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.model.VeltenixEvent.VeltenixEventType;
import com.veltenix.appli.service.VeltenixConnectionService;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.VersionUtils;
import com.veltenix.appli.utils.WakeLockUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Implements InternetConnectivityListener so onInternetConnectivityChanged can retry loading the
 * Hi list after a HAS_NO_INTERNET event.
 */
public class SplashScreenActivity extends AppCompatActivity implements InternetConnectivityListener{


    public static String TAG = "SplashScreenActivity";

    /**
     * Set when onNext reports a denial of a permission in its case list; it keeps RECORD_AUDIO
     * from starting the chain and makes onCompleted show the quit dialog.
     */
    private boolean forceQuit = false;
    /**
     * Room of a push-launched call; empty means there is no call to join. onHistoryLoaded tests it
     * to choose between CallActivity and the home screens.
     */
    private String roomToJoin = "";
    /**
     * Guards HiActivity: onPostVersionCheck and onHistoryLoaded can both run for one launch, and
     * whichever sets this first keeps onHistoryLoaded from opening HiActivity again.
     */
    private boolean hasStart = false;

    /**
     * Non-null only while this activity is registered as a connectivity listener: set in the
     * HAS_NO_INTERNET branch, cleared on reconnect.
     */
    private InternetAvailabilityChecker internetAvailabilityChecker;
    /**
     * Set on NO_VISIOPHONES so onPostVersionCheck does not load the Hi list again.
     */
    private boolean nohi = false;
    /**
     * True once onStart has started CallActivity itself, so a HAS_LOADED_HISTORY event that still
     * arrives only finishes this activity.
     */
    private boolean alreadyCall = false;

    /**
     * Chooser shown by checkSubscription when the user does not have exactly one Hi; the spinner
     * lists names and the button binds the chosen one.
     */
    @BindView(R.id.ll_choose_hi)
    LinearLayout llChooseHi;
    @BindView(R.id.spinner_splash)
    Spinner spinnerSplash;
    @BindView(R.id.btn_choose_hi_in_spinner)
    Button btnChooseHiSpinner;


    /**
     * Supplies the current user, whose plan flag onHistoryLoaded reads, and performs the local
     * logout.
     */
    @Inject
    UserManager userManager;

    /**
     * Loads the Hi list through checkVisiophones, whose outcome comes back as VeltenixEvents, and
     * supplies the current Hi and the Hi names, VUIDs and objects.
     */
    @Inject
    VeltenixObjectsManager veltenixObjectsManager;


    @Override
    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with the unregister in onStop, so routing events are handled only while this
        // activity is started.
        EventBus.getDefault().register(this);

        // Always false here; the NEED_LOGOUT event is the one caller that passes true.
        Boolean openWelcome = false;

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Push-launched call. CallActivity opens here only if history is already loaded.
            // Otherwise the Hi are loaded and onHistoryLoaded opens it later, using the ROOM_NAME
            // read in onCreate.
            if(extras.getBoolean("FROMFCM",false)) {

                // With history already loaded, the call screen is opened right away instead of
                // waiting for HAS_LOADED_HISTORY.
                if(veltenixObjectsManager.hasLoadHistory){
                    alreadyCall = true;
                    // Read again from the current intent, which onNewIntent may have replaced
                    // since onCreate.
                    roomToJoin = extras.getString("ROOM_NAME", "");

                Intent intent = new Intent(getApplicationContext(), CallActivity.class);
                // NO_HISTORY drops CallActivity from the stack once the user leaves it, and
                // EXCLUDE_FROM_RECENTS keeps its task out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                intent.putExtra("ROOM_NAME", roomToJoin);
                intent.putExtra("VUID", extras.getString("VUID",""));
                intent.putExtra("VNAME", extras.getString("VNAME",""));
                intent.putExtra("RECORDING", extras.getBoolean("RECORDING", false));
                Log.d(TAG, "start call activity: in on start");
                    startActivity(intent);
                    finish();
                    Log.d(TAG, "dans le if on create  splasj: ");
                } else {
                    // The permission chain is not run for this launch; all routing comes from the
                    // events this load posts.
                    veltenixObjectsManager.checkVisiophones();
                }

            }else{
                Log.d(TAG, "premier else splash: ");
                checkPermissions(openWelcome);
            }
        }else{
            Log.d(TAG, "deuxieme else splash: ");
            checkPermissions(openWelcome);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        WakeLockUtils.setWakeLockActivity(getWindow());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (internetAvailabilityChecker != null) {
            internetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate. The system splash gives way at once to this activity's
        // own view, so that its choice of Hi can be seen.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        splashScreen.setKeepOnScreenCondition(() -> false);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (getIntent().getData() == null || !getIntent().getData().toString().startsWith("veltenix://")) {
                finish();
                return;
            }
        }

        setContentView(R.layout.splashscreen_activity);
        ButterKnife.bind(this);
        // Injection must come before onStart, which reads veltenixObjectsManager.
        MainApplication.getComponent().inject(this);


        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // An intent without ROOM_NAME leaves roomToJoin empty, which sends onHistoryLoaded to
            // the home screens instead of CallActivity.
            roomToJoin = extras.getString("ROOM_NAME","");
        }

    }

    /**
     * Opens the Branch session with the intent's URI and picks one follow-up. referrerID is tested
     * first, so a link carrying both keys is handled as an invitation; a link with neither key, or
     * a Branch error, goes straight to checkCurrentVersion.
     */
    private void checkBranch() {
        Log.i(TAG, "Check branch");

        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.d(TAG, referringParams.toString() + "hellooo");

                    if (referringParams.has("referrerID")) {
                        try {
                            String referrerID = referringParams.getString("referrerID");
                            checkReferrerID(referrerID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (referringParams.has("subscriptionToken")) {
                        try {
                            String subscriptionToken = referringParams.getString("subscriptionToken");
                            checkSubscription(subscriptionToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkCurrentVersion();
                    }
                } else {
                    Log.e(TAG, "Branch error: " + error.getMessage());
                    checkCurrentVersion();
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * Binds a subscription token to one of the user's Hi: with exactly one VUID it is bound at
     * once, any other count shows the chooser and waits for the button. Logged out, the token is
     * dropped and the chain goes on with checkCurrentVersion.
     */
    private void checkSubscription(String token) {
        Log.d(TAG, ":checksubscription ");
        if (MainApplication.getApplication().veltenixAPI.isLoggedIn()) {
            List<String> vuids = veltenixObjectsManager.getVisophonesVuid();
            if (vuids.size() == 1) {
                subscribeHi(vuids.get(0), token);
                Log.d(TAG, ":checksubscription auto");
            } else {
                llChooseHi.setVisibility(View.VISIBLE);
                // Rows come from getVisophonesNames while the click handler maps the row index
                // into getVisiophonesObjects, so both lists must be in the same order.
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, veltenixObjectsManager.getVisophonesNames());

                spinnerSplash.setAdapter(adapter);
                btnChooseHiSpinner.setOnClickListener(v -> {
                    int index = spinnerSplash.getSelectedItemPosition();
                    // With zero Hi the spinner is empty, its selected position is
                    // INVALID_POSITION, and the click does nothing.
                    if (index == AdapterView.INVALID_POSITION) return;
                    String vuid = veltenixObjectsManager.getVisiophonesObjects().get(index).getVuid();

                    subscribeHi(vuid, token);
                });
            }
        } else {
            checkCurrentVersion();
        }
    }

    /**
     * Success marks the plan change on the current user and saves it, which makes onHistoryLoaded
     * open SubscriptionChangedActivity when no room is to be joined. The chain then waits on the
     * dialog. Failure shows a snackbar and continues with checkCurrentVersion at once, and both
     * outcomes hide the chooser.
     */
    private void subscribeHi(String vuid, String token) {
        MainApplication.getApplication().veltenixAPI.visiophoneService().bindSubscription(vuid, token, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                userManager.getCurrentUser().setHasChangedPlan(true);
                userManager.saveUser();

                llChooseHi.setVisibility(View.GONE);
                showDialog();
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "Something is wrong with this subscription" + error.getMessage());
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                checkCurrentVersion();
                llChooseHi.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The chain resumes with checkCurrentVersion from the OK button's handler.
     */
    private void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.sub_succeed);
        builder.setMessage(R.string.sub_succeed_message);
        builder.setPositiveButton(R.string.ok,
                (dialog, which) -> {
                    checkCurrentVersion();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every path, whether logged out, a mismatched or missing user, a match, or a failed request,
     * ends in checkCurrentVersion. A mismatch only adds a toast.
     */
    private void checkReferrerID(String referrerID) {
        Log.i(TAG, "checkRefferId ");
        if (!MainApplication.getApplication().veltenixAPI.isLoggedIn()) {
            Toast.makeText(getApplicationContext(), getString(R.string.login_before_accepting_invitation), Toast.LENGTH_LONG).show();
            checkCurrentVersion();
        } else {
            MainApplication.getApplication().veltenixAPI.userService().getUserInvitation(referrerID, new VeltenixAPI.ResponseCallback<Responses.UserInvitation>() {
                @Override
                public void onSuccess(Responses.UserInvitation userInvitation) {
                    // A null current user counts as a mismatch, and the null test runs first so
                    // getEmail is not called on null.
                    if (userManager.getCurrentUser() == null || !userInvitation.email.equals(userManager.getCurrentUser().getEmail())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.invitation_another_account), Toast.LENGTH_LONG).show();
                    }

                    checkCurrentVersion();
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "userService getUserInvitation failed", error);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.invit_not_valid), Snackbar.LENGTH_LONG).show();
                    checkCurrentVersion();
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Later getIntent() calls, in onStart and in checkBranch, read this intent; roomToJoin,
        // read in onCreate, is not updated here.
        setIntent(intent);
    }

    /**
     * Entry to the post-permission chain, called from onNext on RECORD_AUDIO when no denial has
     * set forceQuit.
     */
    private void waitAndLoadHome() {

        checkBranch();

    }

    /**
     * Routing after the version check. Logged in: HiActivity if a current device exists, otherwise
     * the Hi list is loaded and its events route, unless NO_VISIOPHONES was seen (hasStart is then
     * set although nothing starts). Logged out: WelcomeActivity.
     */
    private void onPostVersionCheck() {
        Log.i(TAG, "on post version check");
        if (MainApplication.getApplication().veltenixAPI.isLoggedIn()) {
            // If hasStart is already set, nothing is opened here again.
            if (!hasStart) {
                if (veltenixObjectsManager.getCurrentVisophone() != null) {
                    Log.i(TAG, "User is logged in");

                    Intent starterIntent = new Intent(this, HiActivity.class);
                    startActivity(starterIntent);
                    finish();
                }else if(!nohi){
                    // Nothing has loaded the user's Hi list yet: its events route from here.
                    veltenixObjectsManager.checkVisiophones();
                    // Returning before hasStart is set leaves onHistoryLoaded free to open
                    // HiActivity when this load reports HAS_LOADED_HISTORY.
                    return;
                }
            }
            // From here on onHistoryLoaded no longer opens HiActivity, though it can still open
            // SubscriptionChangedActivity or CallActivity, which do not test hasStart.
            hasStart = true;

        } else {
            Log.i(TAG, "User is not logged in");

            Intent starterIntent = new Intent(this, WelcomeActivity.class);
            startActivity(starterIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent event) {
        Log.i(TAG, "On History load");

        if (event.getType() == VeltenixEventType.HAS_LOADED_HISTORY) {
            Log.i(TAG, "has load history: ");
            // With no room, a user whose hasChangedPlan is true goes to
            // SubscriptionChangedActivity even if hasStart is set; otherwise HiActivity opens at
            // most once, guarded by hasStart.
            if (roomToJoin.equals("")) {
                if (userManager.getCurrentUser().isHasChangedPlan()) {
                    Intent intent = new Intent(SplashScreenActivity.this, SubscriptionChangedActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    if (!hasStart) {
                        Log.i(TAG, "onHistoryLoaded: current user has not changed plan");
                        hasStart = true;
                        Intent starterIntent = new Intent(this, HiActivity.class);
                        startActivity(starterIntent);
                        finish();
                    }
                }
            }else{

                if(alreadyCall){
                    finish();
                }else{
                    Intent intent = new Intent(getApplicationContext(), CallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("ROOM_NAME", roomToJoin);
                    // VUID, VNAME and RECORDING are copied with the same defaults as in onStart,
                    // so both paths build the same CallActivity intent.
                    intent.putExtra("VUID", getIntent().getExtras().getString("VUID",""));
                    intent.putExtra("VNAME", getIntent().getExtras().getString("VNAME",""));
                    intent.putExtra("RECORDING", getIntent().getExtras().getBoolean("RECORDING", false));
                    Log.d(TAG, "start call activity: in On  history  loaded");
                    startActivity(intent);
                    finish();
                }

            }
        } else if (event.getType() == VeltenixEventType.NEED_LOGOUT) {
            Log.i(TAG, "Error");
            // Also registers the phone account again before WelcomeActivity opens.
            checkPermissions(true);
        }else if (event.getType() == VeltenixEventType.NO_VISIOPHONES){
            // NoHiActivity is started without finish(), so this activity stays beneath it in the
            // back stack, is stopped and stops receiving events.
            nohi = true;
            Intent intent = new Intent(SplashScreenActivity.this,NoHiActivity.class);
            startActivity(intent);

        }else if (event.getType() == VeltenixEventType.HAS_NO_INTERNET){

            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            // The listener is added once here until it is removed in
            // onInternetConnectivityChanged or onDestroy.
            if(internetAvailabilityChecker == null){
                internetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
                internetAvailabilityChecker.addInternetConnectivityListener(this);
            }
        }
    }

    /**
     * Prunes old files, then compares this build's versionCode with the server's minimum. For
     * example, androidMinVersion "120" with versionCode 125 passes (120 <= 125) and calls
     * onPostVersionCheck, while versionCode 118 shows the update dialog. If getCurrentAppVersion
     * returns null, the method only logs.
     */
    private void checkCurrentVersion() {
        Log.i(TAG, "checkCurrentVersion: ");

        /* Prune old files */
        try {
            FileUtils.pruneOldFiles();
        } catch (Error e) {
            // Fail silently
        }
        final PackageInfo info = VersionUtils.getCurrentAppVersion(this);
        if (info != null) {
            final int currentVersionCode = info.versionCode;
            MainApplication.getApplication().veltenixAPI.userService().getPlatformsVersion(new VeltenixAPI.ResponseCallback<Responses.PlatformsVersion>() {
                @Override
                public void onSuccess(Responses.PlatformsVersion platformVersion) {
                    final int minAndroidVersionCode = Integer.parseInt(platformVersion.androidMinVersion);
                    Log.i(TAG, "minAndroidVersionCode=" + minAndroidVersionCode + ", currentVersionCode=" + currentVersionCode);
                    if (minAndroidVersionCode <= currentVersionCode) {
                        onPostVersionCheck();
                    } else {
                        // Posted with runOnUiThread so the dialog is shown on the main thread,
                        // whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "userService getPlatformsVersion failed !", error);
                    // Only the 500: and 401: prefixes lead to logout; any other failure opens no
                    // further screen from here.
                    if (error.getMessage().startsWith("500:") || error.getMessage().startsWith("401:")) {
                        // onPostVersionCheck runs whether the remote logout succeeds or fails, and
                        // reads isLoggedIn again to choose the next screen.
                        MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "userService logout onSuccess !");
                                onPostVersionCheck();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.e(TAG, "userService logout failed !", error);
                                onPostVersionCheck();
                            }
                        });
                        // Called as soon as logout returns, not from inside its callbacks.
                        userManager.doLogOut();
                    }
                }
            });
        } else {
            Log.e(TAG, "checkCurrentVersion: Could not get current versionCode");
        }
    }

    /**
     * Back and outside taps cannot dismiss this prompt. Update opens the store listing and leaves
     * this activity open; Cancel finishes it.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_dialog_title));
        builder.setMessage(getString(R.string.update_dialog_message));
        builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "showUpdateDialog : Go to Play Store");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltenix.appli")));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * openWelcome true (sent on NEED_LOGOUT) opens WelcomeActivity once all permission results are in,
     * whatever they are.
     */
    private void checkPermissions(Boolean openWelcome) {
        Log.i(TAG, "checkPermission boolean ="+ openWelcome);
        // Registers the app's self-managed phone account with Telecom before asking for
        // permissions. A disabled account is only logged, and a SecurityException from
        // getPhoneAccount is caught and ignored.
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle phoneAccountHandle = VeltenixConnectionService.createPhoneAccountHandle(getPackageName());
        PhoneAccount phoneAccount = PhoneAccount.builder(phoneAccountHandle, getApplicationContext().getString(R.string.hi))
                .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.hidark))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .build();

        telecomManager.registerPhoneAccount(phoneAccount);
        try {
            if (telecomManager.getPhoneAccount(phoneAccountHandle).isEnabled()) {
            } else {
                Log.w(TAG, "Phone account is NOT enabled!");
            }
        } catch (SecurityException e) {
        }

        String[] permissions;
        // POST_NOTIFICATIONS is a runtime permission from API 33 on, so it is requested only
        // there; RECORD_AUDIO is last in both arrays.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECORD_AUDIO};
        }

        // requestEach sends one Permission per requested name to onNext, then calls onCompleted
        // once.
        RxPermissions.getInstance(this)
                .requestEach(permissions)
                .subscribe(new Subscriber<Permission>() {
                    @Override
                    public void onCompleted() {
                        // Example: coarse location denied and audio granted gives forceQuit true
                        // and no waitAndLoadHome, so this dialog appears and its OK finishes the
                        // activity.
                        if (forceQuit) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.permissions_denied));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                        if(openWelcome){
                            Intent intent = new Intent(SplashScreenActivity.this,WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Permission permission) {
                        Log.i(TAG, "onNext: " + permission);
                        // Denying any permission in this case list sets forceQuit; fine location
                        // falls to default, so denying only it does not block the app.
                        switch (permission.name) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                            case Manifest.permission.RECORD_AUDIO:
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            case Manifest.permission.POST_NOTIFICATIONS:
                                if (!permission.granted) {
                                    forceQuit = true;
                                }
                            break;
                            default: // unknown permission: ignore
                                break;
                        }

                        // RECORD_AUDIO is the last name requested, so denials emitted before it
                        // have already set forceQuit; if audio itself is denied, forceQuit is set
                        // just above and nothing starts.
                        if (permission.name.equals(Manifest.permission.RECORD_AUDIO)) {
                            if (!forceQuit) {
                                waitAndLoadHome();
                            }
                        }
                    }
                });
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        if(isConnected){
            // The listener is removed on the first reconnect, and added again if the retried check
            // finds no internet. The retried check posts its own events, which route again.
            internetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
            internetAvailabilityChecker = null;
            veltenixObjectsManager.checkVisiophones();
        }
    }
}
