// Stand-in for the Hi doorbell's Bluetooth side (no device here): the GATT service it offers while being
// installed, which takes the network settings in chunks and answers with its VUID or an error code.
package stubs.hi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Messages both ways are text cut into chunks of at most 20 bytes, the last ending with EOT. It takes
 * "SSID:s;PASSWORD:p;" or "PIN:p;" and, once on that network, notifies "VUID:id;", else "ERROR:code;"
 * (SSID_NOT_FOUND, WRONG_PASSWORD, NO_SIM, WRONG_PIN). It answers only with notifications turned on.
 */
public class HiDevice {
    public static final String NAME = "H;)";
    public static final UUID SERVICE = UUID.fromString("00010000-fa71-5b40-b9ae-6ec4f6c2e42f");
    public static final UUID TO_APP = UUID.fromString("00020001-fa71-5b40-b9ae-6ec4f6c2e42f");
    public static final UUID FROM_APP = UUID.fromString("00020000-fa71-5b40-b9ae-6ec4f6c2e42f");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int CHUNK = 20;
    static final char EOT = '\u0004';
    /** How long joining a network takes before the answer. */
    static final long JOIN_MS = 1000;

    public final String vuid;
    public final String address;
    private final Map<String, String> networks = new HashMap<>();
    private String simPin;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic toApp = new BluetoothGattCharacteristic(TO_APP,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** Every message received, whole. */
    public final List<String> received = new ArrayList<>();
    /** The network it now uses: an SSID, "mobile", or null. */
    public String network;

    public HiDevice(String vuid, String address) {
        this.vuid = vuid;
        this.address = address;
        toApp.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(toApp);
        service.addCharacteristic(new BluetoothGattCharacteristic(FROM_APP,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** A Wi-Fi network in its reach. */
    public HiDevice wifi(String ssid, String password) {
        networks.put(ssid, password);
        return this;
    }

    /** Its SIM card and PIN. */
    public HiDevice sim(String pin) {
        simPin = pin;
        return this;
    }

    public BluetoothGattService service() {
        return service;
    }

    public BluetoothGattCharacteristic notifications() {
        return toApp;
    }

    /**
     * For one connection: the callback the phone's Bluetooth stack calls, which hands each completed
     * write and descriptor write to the Hi before passing it on to the app's callback.
     */
    public BluetoothGattCallback link(BluetoothGatt gatt, BluetoothGattCallback app) {
        return new Link(gatt, app);
    }

    String answer(String message) {
        Map<String, String> items = new HashMap<>();
        for (String item : message.split(";")) {
            int colon = item.indexOf(':');
            if (colon > 0) items.put(item.substring(0, colon), item.substring(colon + 1));
        }
        if (items.containsKey("PIN")) {
            if (simPin == null) return "ERROR:NO_SIM;";
            if (!simPin.equals(items.get("PIN"))) return "ERROR:WRONG_PIN;";
            network = "mobile";
        } else {
            String ssid = items.get("SSID");
            if (ssid == null || !networks.containsKey(ssid)) return "ERROR:SSID_NOT_FOUND;";
            if (!networks.get(ssid).equals(String.valueOf(items.get("PASSWORD")))) return "ERROR:WRONG_PASSWORD;";
            network = ssid;
        }
        return "VUID:" + vuid + ";";
    }

    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final StringBuilder buffer = new StringBuilder();
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CLIENT_CONFIG) && descriptor.getCharacteristic() == toApp) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(FROM_APP)) {
                buffer.append(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                int end = buffer.indexOf(String.valueOf(EOT));
                if (end >= 0) {
                    String message = buffer.substring(0, end);
                    buffer.delete(0, end + 1);
                    received.add(message);
                    String reply = answer(message);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> send(reply), JOIN_MS);
                }
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        void send(String reply) {
            if (!notifying) return;
            String framed = reply + EOT;
            for (int i = 0; i < framed.length(); i += CHUNK) {
                byte[] chunk = framed.substring(i, Math.min(framed.length(), i + CHUNK)).getBytes(StandardCharsets.UTF_8);
                toApp.setValue(chunk);
                app.onCharacteristicChanged(gatt, toApp, chunk);
            }
        }
    }
}
