// Stand-in for the multidots fingerprint-auth library: listens for a fingerprint through the
// platform FingerprintManager and reports to the callback.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class FingerPrintAuthHelper {

    /** Error code of onAuthFailed when a finger was read but not recognised. */
    private static final int CANNOT_RECOGNIZE_ERROR = -1;

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    public void startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        try {
            if (manager == null || !manager.isHardwareDetected()) {
                callback.onNoFingerPrintHardwareFound();
                return;
            }
            if (!manager.hasEnrolledFingerprints()) {
                callback.onNoFingerPrintRegistered();
                return;
            }
            stopAuth();
            cancellationSignal = new CancellationSignal();
            // No CryptoObject goes to authenticate, so onAuthSuccess gets null here; the multidots
            // helper builds one from a keystore key and cipher.
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthSuccess(result.getCryptoObject());
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthFailed(CANNOT_RECOGNIZE_ERROR, "Fingerprint not recognised");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        callback.onAuthFailed(errorCode, String.valueOf(errString));
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    callback.onAuthFailed(helpCode, String.valueOf(helpString));
                }
            }, null);
        } catch (SecurityException e) {
            // Without USE_FINGERPRINT the sensor cannot be used at all.
            callback.onNoFingerPrintHardwareFound();
        }
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
