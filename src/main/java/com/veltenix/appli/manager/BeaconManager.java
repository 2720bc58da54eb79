/*
 * Sets up AltBeacon scanning and region monitoring, and posts a notification when the device
 * enters a monitored beacon region. initBeacon registers a parser for the beacon layout, spaces
 * background scans and binds a consumer that pushes those settings to the scan service once it
 * connects. startBootstrap monitors one region built from a fixed UUID plus the major and minor of
 * a BeaconData, and stopBootstrap disables it. bootStrapStarted mirrors whether that monitoring is
 * on.
 */
package com.veltenix.appli.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.BeaconData;
import com.veltenix.appli.notifications.FireBaseMessagingService;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconManager {

    public static String TAG = "BeaconManager";
    private final Context applicationContext;
    public boolean bootStrapStarted = false;


    /**
     * The library's per-application singleton, obtained in initBeacon and null until then.
     */
    private org.altbeacon.beacon.BeaconManager beaconManager;
    private BackgroundPowerSaver backgroundPowerSaver;


    /**
     * The context is kept for this object's lifetime and is used for the power saver and for the
     * notification posted on region entry.
     */
    public BeaconManager(Context context) {
        applicationContext = context;
    }


    public void initBeacon() {

        backgroundPowerSaver = new BackgroundPowerSaver(applicationContext);


        beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(applicationContext);
        // The layout has three identifier fields at byte ranges 4-19, 20-21 and 22-23, matching
        // the three identifiers (UUID, major, minor) that startBootstrap puts in its Region.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // In milliseconds, so background scans start one minute apart.
        beaconManager.setBackgroundBetweenScanPeriod(60000);

        BeaconConsumer beaconConsumer = new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {

                try {
                    // Applies the changed periods to the scan service, which is only possible once
                    // the service has connected, hence this callback. A RemoteException is only
                    // logged, and the previous periods stay in use.
                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {
                    Log.e(TAG, "beaconManager.updateScanPeriods failed !", e);
                }


            }

            @Override
            public Context getApplicationContext() {
                // Binding uses the application's context from MainApplication rather than the
                // context passed to the constructor.
                return MainApplication.getApplication().getApplicationContext();
            }


            @Override
            public void unbindService(ServiceConnection serviceConnection) {
                MainApplication.getApplication().getApplicationContext().unbindService(serviceConnection);
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
                return MainApplication.getApplication().getApplicationContext().bindService(intent, serviceConnection, flags);
            }

        };
        // The bind is asynchronous; onBeaconServiceConnect runs later, once the service is up.
        beaconManager.bind(beaconConsumer);

    }

    /**
     * Set by startBootstrap and left set after stopBootstrap, so a later stop disables it again.
     */
    private RegionBootstrap regionBootstrap;

    private void startBootstrap(BeaconData beaconData, String token) {

        Log.i(TAG, "startBootstrap " + beaconData);
        // Identifier.fromInt accepts 0 to 65535, so a major or minor outside that range throws
        // IllegalArgumentException before monitoring starts.
        Region region = new Region("com.veltenix.appli", Identifier.parse("3495bf3b-4832-4a5f-b17c-4046b8775cf4"), Identifier.fromInt(beaconData.getMajor()), Identifier.fromInt(beaconData.getMinor()));
        BootstrapNotifier boot = new BootstrapNotifier() {
            @Override
            public Context getApplicationContext() {
                return MainApplication.getApplication().getApplicationContext();
            }

            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "bootstrap didEnterRegion: " + region);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, FireBaseMessagingService.CHANNEL_ID);
                builder.setContentText(applicationContext.getString(R.string.notification_beacon));
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.drawable.notif_icon);
                builder.setContentTitle(applicationContext.getString(R.string.app_name));
                // Tapping the notification also removes it.
                builder.setAutoCancel(true);


                Intent intent = new Intent(applicationContext, SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // Request code 33 matches the notification id below. Reusing id 33 means a later
                // region entry replaces the earlier notification instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 33, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                // Posted on the app's channel, created here as the push notifications create it.
                NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // For an existing channel this only updates its name and keeps the importance the
                // user chose, so repeating it on every entry changes no settings.
                notificationManager.createNotificationChannel(new NotificationChannel(FireBaseMessagingService.CHANNEL_ID, "Veltenix", NotificationManager.IMPORTANCE_HIGH));
                notificationManager.notify(33, builder.build());
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "didExitRegion: " + region);
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {

            }
        };


        // Constructing the RegionBootstrap starts monitoring at once, with this notifier receiving
        // the region events.
        regionBootstrap = new RegionBootstrap(boot, region);

        bootStrapStarted = true;
    }

    public void stopBootstrap() {
        if (regionBootstrap != null) {
            Log.i(TAG, "stopBootstrap");
            // The flag is cleared only when a bootstrap exists; if none was ever started, it keeps
            // its false default.
            regionBootstrap.disable();
            bootStrapStarted = false;
        }
    }


    public static void saveBeaconToPref(BeaconData data) {
        Log.i(TAG, "saveBeaconToPref: ");

    }


    public static void loadBeaconDataFromPref(String token) {
    }

}
