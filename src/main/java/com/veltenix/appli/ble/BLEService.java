package com.veltenix.appli.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that talks to the Hi over GATT for BLEConnectionActivity and reports through
 * in-app broadcasts (ACTION_*).
 * Both ways a message is text cut into chunks of at most CHUNK_SIZE characters, the last one
 * ending with EOT (splitText). The app sends "SSID:s;PASSWORD:p;" or "PIN:p;"; the Hi answers
 * with "VUID:id;" once it is on the network, or "ERROR:code;" (code as in BLEErrorEnum).
 */
public class BLEService extends Service {

    private static final String TAG = BLEService.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "com.veltenix.appli.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.veltenix.appli.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.veltenix.appli.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_COMMAND_GETUUID = "com.veltenix.appli.ble.ACTION_COMMAND_GETUUID";
    public static final String ACTION_PAIRING_SUCCESS = "com.veltenix.appli.ble.ACTION_PAIRING_SUCCESS";
    public static final String ACTION_PAIRING_ERROR = "com.veltenix.appli.ble.ACTION_PAIRING_ERROR";
    public static final String EXTRA_VUID = "EXTRA_VUID";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /** ATT payload of the default MTU (23 bytes less a 3-byte header). */
    static final int CHUNK_SIZE = 20;
    private static final char EOT = '\u0004';
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private final LinkedList<String> mPendingChunks = new LinkedList<>();
    private final StringBuilder mReceived = new StringBuilder();

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "connect: not initialized or no address");
            return false;
        }
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public synchronized void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mWriteCharacteristic = null;
        mPendingChunks.clear();
        mReceived.setLength(0);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt != null ? mBluetoothGatt.getServices() : Collections.emptyList();
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic characteristic) {
        mWriteCharacteristic = characteristic;
    }

    /**
     * Sends the network settings; the answer comes back as broadcasts.
     */
    public synchronized void pair(String text) {
        if (mBluetoothGatt == null || mWriteCharacteristic == null) {
            Log.e(TAG, "pair: not connected");
            broadcastError("");
            return;
        }
        mReceived.setLength(0);
        mPendingChunks.clear();
        mPendingChunks.addAll(splitText(text, CHUNK_SIZE));
        writeNextChunk();
    }

    /**
     * Cuts text into chunks of size characters with EOT after the last character; when the text
     * fills its last chunk, EOT goes alone in one more.
     */
    public static ArrayList<String> splitText(String text, int size) {
        String framed = text + EOT;
        ArrayList<String> chunks = new ArrayList<>();
        for (int i = 0; i < framed.length(); i += size) {
            chunks.add(framed.substring(i, Math.min(framed.length(), i + size)));
        }
        return chunks;
    }

    private synchronized void writeNextChunk() {
        String chunk = mPendingChunks.poll();
        if (chunk == null || mBluetoothGatt == null || mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue(chunk.getBytes(StandardCharsets.UTF_8));
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
            Log.e(TAG, "writeNextChunk: write refused");
            mPendingChunks.clear();
            broadcastError("");
        }
    }

    private synchronized void onReceived(byte[] value) {
        if (value == null) return;
        mReceived.append(new String(value, StandardCharsets.UTF_8));
        int end = mReceived.indexOf(String.valueOf(EOT));
        if (end < 0) return;
        String message = mReceived.substring(0, end);
        mReceived.delete(0, end + 1);
        Log.i(TAG, "received: " + message);
        String vuid = null;
        for (String item : message.split(";")) {
            int separator = item.indexOf(':');
            String key = separator < 0 ? item.trim() : item.substring(0, separator).trim();
            String text = separator < 0 ? "" : item.substring(separator + 1).trim();
            if ("ERROR".equals(key)) {
                broadcastError(text);
                return;
            } else if ("VUID".equals(key)) {
                vuid = text;
            }
        }
        if (vuid != null) {
            sendBroadcast(new Intent(ACTION_COMMAND_GETUUID).putExtra(EXTRA_VUID, vuid).setPackage(getPackageName()));
            broadcast(ACTION_PAIRING_SUCCESS);
        }
    }

    private void broadcast(String action) {
        // Explicit to this package, so the receiver registered RECEIVER_NOT_EXPORTED gets it.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private void broadcastError(String errorCode) {
        sendBroadcast(new Intent(ACTION_PAIRING_ERROR).putExtra(EXTRA_ERROR_CODE, errorCode).setPackage(getPackageName()));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange: status=" + status + " state=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.e(TAG, "onServicesDiscovered: status=" + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeNextChunk();
            } else {
                Log.e(TAG, "onCharacteristicWrite: status=" + status);
                mPendingChunks.clear();
                broadcastError("");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onReceived(value);
        }
    };
}
