/*
 * Self-managed telecom service that keeps the incoming call it created in a static field, so other
 * code can answer, reject or end it through the static methods. Outgoing calls are refused. When
 * the system asks to show the incoming call UI, the connection opens SplashScreenActivity or
 * CallActivity and forwards the request extras.
 */
package com.veltenix.appli.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import com.veltenix.appli.CallActivity;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;

public class VeltenixConnectionService extends ConnectionService {

    private static final String TAG = VeltenixConnectionService.class.getSimpleName();
    private static Connection currentConnection;

    /**
     * Marks the call active but keeps the reference, so a later endCurrentConnection can still
     * disconnect it.
     */
    public static void acceptCurrentConnection() {
        if (currentConnection == null) {
            Log.w(TAG, "Connection was null");
        } else {
            currentConnection.setActive();
        }
    }

    /**
     * The disconnect cause is set before destroy, and the field is cleared so repeated calls only
     * log a warning. The audio mode is reset to normal even when no connection exists.
     */
    public static void rejectCurrentConnection() {
        if (currentConnection == null) {
            Log.w(TAG, "Connection was null");
        } else {
            currentConnection.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
            currentConnection.destroy();
            currentConnection = null;
        }

        AudioManager audioManager = (AudioManager) MainApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Same teardown as a reject but with a LOCAL cause, marking the hangup as coming from this
     * side.
     */
    public static void endCurrentConnection() {
        if (currentConnection == null) {
            Log.w(TAG, "Connection was null");
        } else {
            currentConnection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            currentConnection.destroy();
            currentConnection = null;
        }
    }

    /**
     * Pairs this service's component with the fixed account id "Veltenix".
     */
    public static PhoneAccountHandle createPhoneAccountHandle(String packageName) {
        return new PhoneAccountHandle(
                new ComponentName(packageName, VeltenixConnectionService.class.getCanonicalName()),
                "Veltenix"
        );
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        // Every outgoing request gets an already-failed connection.
        return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.CONNECTION_MANAGER_NOT_SUPPORTED));
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Log.d(TAG, "onCreateIncomingConnection, room = " + request.getExtras().getString("ROOM_NAME"));
        // Replaces any earlier stored connection; the instance initializer sets the caller name
        // from the VNAME extra and the self-managed property before Telecom receives it.
        currentConnection = new Connection() {
            {
                setCallerDisplayName(request.getExtras().getString("VNAME"), TelecomManager.PRESENTATION_ALLOWED);
                setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
            }
            @Override
            public void onShowIncomingCallUi() {
                // Bundle.getBoolean yields false when fromScratch is absent, so CallActivity is
                // the default target.
                boolean isHome = request.getExtras().getBoolean("fromScratch");
                Intent intent = new Intent(getApplicationContext(),
                        isHome ? SplashScreenActivity.class : CallActivity.class);
                // NEW_TASK is needed because the service context has no activity task; the request
                // extras are passed on unchanged, ROOM_NAME among them when present.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtras(request.getExtras());
                startActivity(intent);
            }
        };
        return currentConnection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Log.w(TAG, "Failed to create incoming connection!");
    }
}
