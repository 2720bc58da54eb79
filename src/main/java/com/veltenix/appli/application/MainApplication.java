/*
 * Application subclass. In onCreate it stores itself in a static field, builds the Dagger
 * VeltenixComponent and injects its own managers. It then initializes the VeltenixAPI with the
 * device's ANDROID_ID, the push type and the stored FCM token. Other classes reach it through the
 * static getters. The conference, its listener and the ConnectAndJoinRunnable are created
 * together, on the first initializeWithVuid call that finds no conference.
 */
package com.veltenix.appli.application;

import android.app.Application;
import android.graphics.Typeface;
import android.provider.Settings;

import com.cybenex.api2.wrapper.Conference;
import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.addedbyfenotek.ConnectAndJoinRunnable;
import com.veltenix.appli.addedbyfenotek.CybenexConferenceListener;
import com.veltenix.appli.addedbyfenotek.OpenSessionManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import java.util.Locale;

import javax.inject.Inject;

/**
 * The application: builds the object graph, initializes the REST client and holds the video-call
 * conference of the current session.
 */
public class MainApplication extends Application {

    /**
     * When true, the Hi is called only after the user answers.
     */
    public static final boolean DISABLE_AUTOCALL = true;

    /**
     * Both statics are set in onCreate and are null before then, so the getters must not be used
     * earlier.
     */
    private static MainApplication application;
    private static VeltenixComponent component;

    public VeltenixAPI veltenixAPI = VeltenixAPI.getInstance();
    public Conference conference;
    public CybenexConferenceListener cybenexConferenceListener;
    public ConnectAndJoinRunnable mConnectAndJoinRunnable;
    public OpenSessionManager mOpenSessionManager = new OpenSessionManager();
    private Typeface tf;

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;

    public static MainApplication getApplication() {
        return application;
    }

    public static VeltenixComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Injection must run before initialize below, which reads userManager's token; without it
        // userManager would still be null there.
        component = DaggerVeltenixComponent.builder().veltenixModule(new VeltenixModule(this)).build();
        component.inject(this);
        InternetAvailabilityChecker.init(this);
        // ANDROID_ID is a per-device value that the API receives at startup together with the FCM
        // token.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        veltenixAPI.initialize(this, false, androidId, "fcm", userManager.getFCMToken(), false,
                Locale.getDefault().getLanguage());
    }

    public VeltenixObjectsManager getObjectsManager() {
        return objectsManager;
    }

    /**
     * The app's typeface, loaded once from its assets.
     */
    public Typeface getTf() {
        if (tf == null) {
            tf = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Medium.otf");
        }
        return tf;
    }

    /**
     * Creates the conference of this session, with its listener.
     */
    public void initializeConference() {
        // All three are replaced together, so the runnable and the conference share one listener,
        // which holds the room to join.
        cybenexConferenceListener = new CybenexConferenceListener();
        conference = new Conference(this, cybenexConferenceListener);
        mConnectAndJoinRunnable = new ConnectAndJoinRunnable(cybenexConferenceListener);
    }

    /**
     * Called once the current Hi is known: the session's conference is created if there is none.
     */
    public void initializeWithVuid(String vuid) {
        // Later calls keep the existing conference and listener unchanged.
        if (conference == null) {
            initializeConference();
        }
    }
}
