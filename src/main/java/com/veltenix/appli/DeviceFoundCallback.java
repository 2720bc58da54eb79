/*
 * Older-style LE scan callback for BLEConnectionActivity. When a device carries the fixed name, it
 * clears the activity's mScanning flag, cancels the timeout timer and posts DeviceFoundRunnable on
 * the activity's handler to deliver the address.
 */
package com.veltenix.appli;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Timer;

import rx.Subscriber;

class DeviceFoundCallback
    implements android.bluetooth.BluetoothAdapter.LeScanCallback
{

    final BLEConnectionActivity activity;
    final Timer timer;
    final Subscriber subscriber;

    DeviceFoundCallback(BLEConnectionActivity activity, Timer timer, Subscriber subscriber)
    {
        super();
        this.activity = activity;
        this.timer = timer;
        this.subscriber = subscriber;
    }

    public void onLeScan(BluetoothDevice bluetoothdevice, int rssi, byte scanRecord[])
    {
        String address;
        if (bluetoothdevice == null)
            address = null;
        else
            address = bluetoothdevice.getAddress();
        Log.i(BLEConnectionActivity.TAG, (new StringBuilder()).append("onLeScan: mac=").append(address).toString());
        // A null device is tolerated only for logging; a match needs a non-null device with an
        // exactly matching name.
        if (bluetoothdevice != null && bluetoothdevice.getName() != null && bluetoothdevice.getName().equals("H;)"))
        {
            Log.i(BLEConnectionActivity.TAG, "onLeScan: FOUND IT !!");
            activity.mScanning = false;
            timer.cancel();
            Log.i(BLEConnectionActivity.TAG, "onLeScan: stop scan");
            // Delivery is posted to the activity's handler instead of the scan callback's thread.
            activity.mHandler.post(new DeviceFoundRunnable(this, bluetoothdevice));
        }
    }
}
