/*
 * Handles Firebase token refreshes. Each new token is saved through SharedPreferencesManager and
 * then passed to VeltenixAPI.initialize, together with the device's ANDROID_ID and the default
 * locale's language. Fields are injected in onCreate, which runs before onTokenRefresh.
 */
package com.veltenix.appli.notifications;

import android.provider.Settings;
import android.util.Log;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Locale;

import javax.inject.Inject;

public class FireBaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FireBaseIDService";

    @Inject
    SharedPreferencesManager sharedPreferencesManager;
    @Inject
    UserManager userManager;

    @Inject
    VeltenixObjectsManager objectsManager;

    public VeltenixAPI veltenixAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills the @Inject fields; onTokenRefresh depends on sharedPreferencesManager being set
        // here.
        MainApplication.getComponent().inject(this);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "refreshedToken received");
        // Saved before the server call, so the token is already stored if the registration step
        // throws.
        sharedPreferencesManager.saveFCMToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {

        veltenixAPI = VeltenixAPI.getInstance();
        Log.d(TAG, "Token  in firebase");

        String uniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "token: access in firbease");
        // The last argument is the default locale's ISO 639 language code, such as "fr" for a
        // French locale.
        veltenixAPI.initialize(getApplicationContext(), true, uniqueID, "fcm", token, false, Locale.getDefault().getLanguage());
    }
}
