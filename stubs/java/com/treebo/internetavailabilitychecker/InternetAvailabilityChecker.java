// Stand-in for the treebo internet-availability-checker library: follows the default network
// through ConnectivityManager while listeners are registered and tells them on the main thread.
// As in the library, init(Context) must run once (Application.onCreate) before getInstance().
package com.treebo.internetavailabilitychecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternetAvailabilityChecker {

    private static InternetAvailabilityChecker instance;

    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<InternetConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private ConnectivityManager.NetworkCallback networkCallback;

    private InternetAvailabilityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized InternetAvailabilityChecker init(Context context) {
        if (instance == null) {
            instance = new InternetAvailabilityChecker(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternetAvailabilityChecker.init(Context) was not called");
        }
        return instance;
    }

    /** The first listener starts the watch; the system then reports the current state. */
    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Reports true as soon as a default network appears, with no probe that it
                    // reaches the internet, which the library makes before it reports a connection
                    // as available.
                    notifyListeners(true);
                }

                @Override
                public void onLost(Network network) {
                    notifyListeners(false);
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public void removeInternetConnectivityChangeListener(InternetConnectivityListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    private void notifyListeners(final boolean isConnected) {
        mainHandler.post(() -> {
            for (InternetConnectivityListener listener : listeners) {
                listener.onInternetConnectivityChanged(isConnected);
            }
        });
    }
}
