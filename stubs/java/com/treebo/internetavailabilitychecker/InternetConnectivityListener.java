// Stand-in for the treebo internet-availability-checker library: told when the connection comes
// or goes.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
