/*
 * Runs on the activity's handler; it gives the found address to the subscriber and then completes
 * it, doing neither once unsubscribed.
 */
package com.veltenix.appli;

import android.bluetooth.BluetoothDevice;

class DeviceFoundRunnable
    implements Runnable
{

    final DeviceFoundCallback callback;
    final BluetoothDevice device;

    DeviceFoundRunnable(DeviceFoundCallback devicefoundcallback, BluetoothDevice bluetoothdevice)
    {
        super();
        callback = devicefoundcallback;
        device = bluetoothdevice;
    }

    public void run()
    {
        if (!callback.subscriber.isUnsubscribed())
        {
            // Delivery comes before completion, so an onCompleted handler already sees the
            // address.
            callback.subscriber.onNext(device.getAddress());
            callback.subscriber.onCompleted();
        }
    }
}
