/*
 * Runs the second installation step. The user taps the button to start a Bluetooth LE scan for a
 * device advertising a fixed name, and the activity then binds BLEService and connects to that
 * device's address. Once GATT discovery finds both the read and write characteristics, it sends a
 * text pairing command built from intent extras. Results come back as broadcasts to
 * mGattUpdateReceiver, which ends in success, a subscription check or an error dialog. Connection
 * state is shared across these callbacks through mDeviceAddress, mBLEService, readReady,
 * writeReady and pairInProgress. onPause closes and unbinds the service, so a pairing never
 * continues once the screen is left.
 */
package com.veltenix.appli;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.ble.BLEService;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.BLEErrorEnum;
import com.veltenix.appli.view.CustomTextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Subclass of InstallationActivity that supplies the layout, step number and following activity
 * through the overrides at the end.
 */
public class BLEConnectionActivity extends InstallationActivity {

    /**
     * Package-private so DeviceFoundCallback can log under the same tag.
     */
    static final String TAG = "BLEConnectionActivity";
    /**
     * Key under which next() passes the text of the vuid field to finishMe.
     */
    public static final String VUID_EXTRA = "VUID_EXTRA";
    /**
     * A scan result matches only when its advertised name equals this string exactly, with every
     * character compared.
     */
    private static final String VELTENIX_DEVICE_NAME = "H;)";
    /**
     * createMessageToSend joins these pieces as KEY:value; pairs; for example SSID "home" and
     * password "abc" give "SSID:home;PASSWORD:abc;".
     */
    private static final String SSID = "SSID";
    private static final String SEPARATOR = ":";
    private static final String PASSWORD = "PASSWORD";
    private static final String PIN = "PIN";
    private static final String END_COMMAND = ";";
    /**
     * Milliseconds onConnexionReady waits after both characteristics are found before it calls
     * pair.
     */
    private static final int DELAY_BEFORE_GET_UUID = 1000;
    /**
     * Milliseconds onFinishedPairing waits before disconnecting and moving on.
     */
    private static final int DELAY_BEFORE_DISCONNECT_AFTER_PAIR_OK = 50;

    /**
     * Longest scan in milliseconds; after 15000 ms with no match, the Timer in scanObservable
     * stops the scan and completes it with no address.
     */
    private static final int SCAN_PERIOD = 15000;

    /**
     * Request code sent with the enable-Bluetooth prompt from onResume and scanBLE.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * MAC of the matched device, set by the scan subscriber and read by onFinishScan and
     * onServiceConnected; it is cleared at each new scan, on pause and on service disconnect.
     */
    private String mDeviceAddress = null;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private EditText vuid;
    private Button button;
    /**
     * Non-null only while bound, so every unbind path checks it and then nulls it, and the service
     * is never unbound twice.
     */
    private BLEService mBLEService = null;
    /**
     * Created in onCreate on the main thread; callbacks from the scan, the Timer and the pairing
     * delay post through it to reach the UI.
     */
    Handler mHandler;
    /**
     * Set when any requested permission is refused; acted on once the whole permission stream
     * completes.
     */
    private boolean forceQuit = false;
    /**
     * Makes sure onConnexionReady schedules the pair command only once per connection, even if the
     * discovery loop sees both characteristics again; it is reset on disconnect, error, success
     * and pause.
     */
    private boolean pairInProgress = false;

    /**
     * Kept so onDestroy can unsubscribe; the posted scan callbacks check isUnsubscribed before
     * they deliver.
     */
    private Subscriber<String> bleScanSubscriber;
    /**
     * Read from the intent; it chooses the PIN command over the SSID and password command and
     * changes the status text.
     */
    boolean isMobileDataPairing;
    @Inject
    VeltenixObjectsManager objectsManager;
    VideoView vvSecurityActivity;
    @BindView(R.id.llQrCode)
    LinearLayout llQrCode;
    @BindView(R.id.llStandard)
    LinearLayout llStandard;
    @BindView(R.id.cbBackButtonNotAccessible)
    CheckBox cbBackButtonNotAccessible;
    /**
     * True while an LE scan runs; scanBLE ignores clicks while it is set, and it is
     * package-private so DeviceFoundCallback can clear it.
     */
    boolean mScanning;

    /**
     * Receives BLEService broadcasts on the main thread; each action leads to the matching handler
     * below, and this is the only way results from the device reach the activity.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.veltenix.appli.ble.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_GATT_CONNECTED");
                onConnectionStateChanged(true);
            } else if ("com.veltenix.appli.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_GATT_DISCONNECTED");
                // Both flags are cleared so that a later discovery must find both characteristics
                // again before pairing is tried.
                readReady = false;
                writeReady = false;
                onConnectionStateChanged(false);
            } else if ("com.veltenix.appli.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                List<BluetoothGattService> services = mBLEService.getSupportedGattServices();
                int serviceCount = services.size();
                Log.i(TAG, "Finished discovery, found " + serviceCount + " services");
                // Characteristics are searched only inside the service with this UUID; other
                // services are logged and skipped.
                UUID serviceUuid = UUID.fromString("00010000-fa71-5b40-b9ae-6ec4f6c2e42f");
                UUID readCharacteristicUuid = UUID.fromString("00020001-fa71-5b40-b9ae-6ec4f6c2e42f");
                UUID writeCharacteristicUuid = UUID.fromString("00020000-fa71-5b40-b9ae-6ec4f6c2e42f");

                for (BluetoothGattService aService : services) {
                    UUID aServiceUuid = aService.getUuid();
                    Log.i(TAG, "service:" + aServiceUuid);
                    // compareTo returning 0 means the two UUIDs are equal.
                    if (aServiceUuid.compareTo(serviceUuid) == 0) {
                        List<BluetoothGattCharacteristic> characteristics = aService.getCharacteristics();
                        for (BluetoothGattCharacteristic aCharacteristic : characteristics) {
                            UUID cUuid = aCharacteristic.getUuid();
                            Log.i(TAG, "characteristic UUID=" + cUuid);
                            if (aCharacteristic.getUuid().compareTo(readCharacteristicUuid) == 0) {
                                Log.i(TAG, "Read char found! Activating notifications...");
                                // The read characteristic gets notifications, while the write
                                // characteristic is handed to the service for the later pair call.
                                mBLEService.setCharacteristicNotification(aCharacteristic, true);
                                readReady = true;
                            } else if (aCharacteristic.getUuid().compareTo(writeCharacteristicUuid) == 0) {
                                Log.i(TAG, "Ready to write");
                                mBLEService.setWriteCharacteristic(aCharacteristic);
                                writeReady = true;
                            }

                            // Checked after each characteristic, so readiness is reported as soon
                            // as both have been seen, in either order.
                            if (readReady && writeReady) {
                                onConnexionReady();
                            }
                        }
                    }
                }
            } else if ("com.veltenix.appli.ble.ACTION_PAIRING_SUCCESS".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_PAIRING_SUCCESS");

                // A missing SSID extra means the mobile-data path, where the subscription is
                // checked through pairIn4g before finishing; with an SSID, the Wi-Fi pairing is
                // complete.
                if (getIntent().getStringExtra("SSID_EXTRA") == null) {
                    pairIn4g();
                } else {
                    onFinishedPairing();
                }
            } else if ("com.veltenix.appli.ble.ACTION_COMMAND_GETUUID".equals(action)) {
                String vuid = intent.getStringExtra("EXTRA_VUID");
                Log.i(TAG, "onReceive: ACTION_COMMAND_GETUUID vuid=" + vuid);
                // Only fills the vuid field; pairIn4g and next() read it later.
                onReceivedUUID(vuid);
            } else if ("com.veltenix.appli.ble.ACTION_PAIRING_ERROR".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_PAIRING_ERROR");
                // Missing extras and a missing key both give an empty code; onBleError shows
                // try_again when BLEErrorEnum.fromString finds no match.
                if (intent.getExtras() != null) {
                    String errorCode = intent.getExtras().getString("errorCode", "");
                    onBleError(errorCode);
                } else {
                    onBleError("");
                }
            }
        }
    };

    /**
     * bindService in onFinishScan leads here; once the binder arrives, the service is set up and
     * told to connect to the scanned address.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mBLEService = ((BLEService.LocalBinder) service).getService();
            if (!mBLEService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon successful start-up initialization.
            if (mDeviceAddress != null) {
                Log.i(TAG, "onServiceConnected, connecting to device:" + mDeviceAddress);
                mBLEService.connect(mDeviceAddress);
            } else {
                Log.e(TAG, "onServiceConnected: mDeviceAddress is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            // An unexpected loss of the service drops all connection state, so a new scan is
            // needed before pairing.
            mBLEService = null;
            mDeviceAddress = null;
            readReady = false;
            writeReady = false;
        }
    };

    private boolean readReady;
    private boolean writeReady;

    /**
     * Must list every action the receiver handles; an action left out here would never reach
     * onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_COMMAND_GETUUID");
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_PAIRING_SUCCESS");
        intentFilter.addAction("com.veltenix.appli.ble.ACTION_PAIRING_ERROR");
        return intentFilter;
    }

    /**
     * Used as a click handler and also called from onFinishedPairing; it passes the current vuid
     * text on to the next step along with the original intent.
     */
    public void next(View view) {
        Log.i(TAG, "next: " + view.toString());
        Bundle extras = new Bundle();
        extras.putString(VUID_EXTRA, vuid.getText().toString());
        finishMe(getIntent(), extras);
    }

    /**
     * Called from onStart only below Android S; when the GPS provider is off, it asks the user to
     * open location settings.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must choose: yes opens location settings and
        // keeps this activity, no closes it.
        builder.setMessage(R.string.we_need_your_location_pair_your_hi)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_action, (dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.no_action, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        MainApplication.getComponent().inject(this);
        ButterKnife.bind(this);
        // Defaults to false, which is the Wi-Fi path.
        isMobileDataPairing = getIntent().getBooleanExtra("isMobileDataPairing", false);

        if (isMobileDataPairing) {
            CustomTextView textView = findViewById(R.id.status);
            textView.setText(R.string.ble_connexion_explanation_4g);
        }

        button = findViewById(R.id.button);
        vuid = findViewById(R.id.vuid);
        vvSecurityActivity = findViewById(R.id.vvSecurityActivity);

        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.antena_setup);
        // The setup video loops because looping is turned on once the player is prepared.
        vvSecurityActivity.setOnPreparedListener(mp -> mp.setLooping(true));
        vvSecurityActivity.setVideoURI(videoUri);

        // In change-only mode the current vuid is also shown as a QR code, for when the device's
        // back button cannot be reached.
        boolean onlyChangeWifi = getIntent().getBooleanExtra("onlyChangeWifi", false);
        TextView tvHiName = findViewById(R.id.tvHiName);
        if (onlyChangeWifi) {
            // Display QR code
            String vuid = objectsManager.getCurrentVisophone().getVuid();
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // Encodes the vuid into a 512 by 512 matrix, then copies it pixel by pixel into an
                // RGB_565 bitmap: set modules become black and the rest white.
                BitMatrix bitMatrix = writer.encode(vuid, BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ImageView imageView = findViewById(R.id.ivQrCode);
                imageView.setImageBitmap(bmp);
            } catch (WriterException e) {
                // If encoding fails, the QR name, layout and checkbox are hidden, so only the
                // standard BLE flow stays visible.
                e.printStackTrace();
                tvHiName.setVisibility(View.GONE);
                findViewById(R.id.llQrCode).setVisibility(View.GONE);
                findViewById(R.id.cbBackButtonNotAccessible).setVisibility(View.GONE);
            }

            tvHiName.setText(getString(R.string.qr_code_for, objectsManager.getCurrentVisophone().getVisiophoneDescription()));
            findViewById(R.id.step_indicator).setVisibility(View.GONE);
        } else {
            // In normal mode every QR-related view is hidden.
            findViewById(R.id.cbBackButtonNotAccessible).setVisibility(View.GONE);
            findViewById(R.id.llQrCode).setVisibility(View.GONE);
            tvHiName.setVisibility(View.GONE);
        }

        // The checkbox switches between the standard layout and the QR layout; exactly one is
        // visible at a time.
        cbBackButtonNotAccessible.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                llStandard.setVisibility(View.GONE);
                llQrCode.setVisibility(View.VISIBLE);
            } else {
                llStandard.setVisibility(View.VISIBLE);
                llQrCode.setVisibility(View.GONE);
            }
        });
        // The QR layout always starts hidden, and only the checkbox can show it.
        llQrCode.setVisibility(View.GONE);

        //Checking for BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without the BLE feature the activity ends before any permission is asked.
            Log.e(TAG, "onCreate: system does not support BLE");
            Toast.makeText(this, R.string.ble_error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // From Android S on, scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
        // earlier versions need coarse location to get scan results.
        String[] permissionArguments = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} :
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

        // requestEach emits one Permission for each name and then completes; onNext records any
        // refusal and onCompleted acts on the combined result.
        RxPermissions.getInstance(this)
                .requestEach(permissionArguments)
                .subscribe(new Subscriber<Permission>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "onCompleted: ");
                        if (forceQuit) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BLEConnectionActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.permissions_denied));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            // From S on, discovery starts only after the grant, and onResume skips
                            // it on those versions; the null check covers an adapter that has not
                            // been fetched yet.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && mBluetoothAdapter != null) {
                                mBluetoothAdapter.startDiscovery();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged: no dialog is shown and discovery is not started.
                        Log.e(TAG, "onError: ");
                    }

                    @Override
                    public void onNext(Permission permission) {
                        Log.i(TAG, "onNext: ");
                        if (!permission.granted) {
                            forceQuit = true;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing makes the posted scan callbacks skip delivery, so they do not update a
        // destroyed activity.
        if (bleScanSubscriber != null) {
            bleScanSubscriber.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected Class<?> getNextActivity() {
        return SetActionButtonsSecurityPasswordActivity.class;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");

        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // activity is in the foreground; the flag keeps the receiver from being exported to other
        // apps.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                Context.RECEIVER_NOT_EXPORTED);

        // Initializes a Bluetooth adapter.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        if (mBluetoothAdapter != null) {
            // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            if (!mBluetoothAdapter.isEnabled()) {
                Log.i(TAG, "onResume: bluetooth is not enabled");
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // When Bluetooth is off, the system prompt is shown, but the scan button below is
                // still set up.
                startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Below S, discovery starts on every resume; from S on, it starts after the
                // permission grant.
                mBluetoothAdapter.startDiscovery();
            }

            // The button goes back to the scan state on every resume, since onPause dropped any
            // connection.
            button.setEnabled(true);
            button.setText(R.string.ble_connexion_scan);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanBLE();
                }
            });
        } else {
            Log.e(TAG, "onCreate: system does not support bluetooth");
            Toast.makeText(this, R.string.ble_error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Does nothing while a scan is already running; otherwise it starts a fresh scan with a new
     * subscriber.
     */
    public void scanBLE() {
        if (!mScanning) {
            // Bluetooth may have been turned on or off since the resume; with it off there is no
            // scanner, and the user is asked again to turn it on.
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner == null) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                return;
            }
            // Cleared so that onFinishScan connects only to a device found by this scan.
            mDeviceAddress = null;
            bleScanSubscriber = new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    Log.i(TAG, "scanObservable: onCompleted: ");
                    onFinishScan();
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "scanObservable: onError: ", e);
                }

                @Override
                public void onNext(String deviceMac) {
                    Log.i(TAG, "scanObservable: onNext: s=" + deviceMac);
                    // A null address is ignored, so the last non-null address from the scan is the
                    // one kept.
                    if (deviceMac != null) {
                        mDeviceAddress = deviceMac;
                    }
                }
            };
            // Each scan gets a new subscriber, which replaces the field that onDestroy
            // unsubscribes.
            scanObservable().subscribe(bleScanSubscriber);
        }
    }

    @Override
    protected void onPause() {
        // Closing before unbinding ends the GATT link; clearing the address stops a later service
        // connection from reconnecting to the old device.
        if (mBLEService != null) {
            mBLEService.close();
            mDeviceAddress = null;
        }
        // Reset so that the next connection can send its pair command again.
        pairInProgress = false;

        // Always runs, to match the register call in onResume.
        unregisterReceiver(mGattUpdateReceiver);
        if (mBLEService != null) {
            unbindService(mServiceConnection);
            mBLEService = null;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The video restarts each time the activity becomes visible and is paused in onStop.
        vvSecurityActivity.start();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            statusCheck();
        }
    }

    @Override
    protected void onStop() {
        vvSecurityActivity.pause();
        super.onStop();
    }

    private void onStartScan() {
        Log.i(TAG, "onStartScan: ");
        // The button stays disabled until onFinishScan or a disconnect turns it back on.
        button.setText(R.string.ble_connection_scan_in_progress);
        button.setEnabled(false);
    }

    /**
     * Runs when the scan completes, either with a match or after the timeout; only a match leads
     * to binding, otherwise the button is reset for another try.
     */
    private void onFinishScan() {
        Log.i(TAG, "onFinishScan");

        if (mDeviceAddress != null) {
            Log.i(TAG, "onFinishScan: device found");
            button.setText(R.string.ble_connection_connecting);
            Intent gattServiceIntent = new Intent(this, BLEService.class);
            if (!isFinishing()) {
                // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then connects
                // to mDeviceAddress.
                bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            } else {
                Log.e(TAG, "onFinishScan: is finishing...");
            }
        } else {
            button.setText(R.string.ble_connexion_scan);
            button.setEnabled(true);
        }
    }

    /**
     * A connect event is ignored, because pairing waits for service discovery; a disconnect resets
     * the button and unbinds. The method is also called directly to drop the link after success or
     * error.
     */
    private void onConnectionStateChanged(boolean connected) {
        Log.i(TAG, "onConnectionStateChanged: " + connected);

        if (connected) {
            Log.i(TAG, "Do nothing");
        } else {
            pairInProgress = false;
            button.setText(R.string.ble_connexion_scan);
            button.setEnabled(true);
            // The null check means repeated calls unbind only once.
            if (mBLEService != null) {
                unbindService(mServiceConnection);
                mBLEService = null;
            }
        }
    }

    private void onConnexionReady() {
        Log.i(TAG, "onConnexionReady: ");

        // Only the first call per connection schedules the pair command.
        if (!pairInProgress) {
            pairInProgress = true;

            // Send the pairing message after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The service may have been unbound during the delay; in that case nothing is
                    // sent and the problem is only logged.
                    if (mBLEService != null) {
                        mBLEService.pair(createMessageToSend());
                    } else {
                        Log.e(TAG, "mBLEService is null, cannot pair");
                    }
                }
            }, DELAY_BEFORE_GET_UUID);
        }
    }

    /**
     * Mobile-data path: reads the vuid that the GETUUID broadcast put into the field and asks the
     * API for its subscription; permission_4g decides between finishing and an error dialog.
     */
    private void pairIn4g() {
        String visioVuid = vuid.getText().toString();
        MainApplication.getApplication().veltenixAPI
                .visiophoneService()
                .getSubscription(visioVuid, new VeltenixAPI.ResponseCallback<Responses.Subscription>() {
                    @Override
                    public void onSuccess(Responses.Subscription responseObject) {
                        if (responseObject.subscription.permission_4g) {
                            // onFinishedPairing posts its work through mHandler, so it does not
                            // need runOnUiThread here.
                            onFinishedPairing();
                        } else {
                            // The answer may come off the main thread; the dialog is shown on it.
                            runOnUiThread(() -> onPairing4gError(R.string.warn_buy_4g_after_install));
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        runOnUiThread(() -> onPairing4gError(R.string.try_again));
                    }
                });
    }

    private void onReceivedUUID(String vuid) {
        Log.i(TAG, "onReceivedUUID:" + vuid);
        // Overwrites whatever is in the field; pairIn4g and next() later read this text.
        this.vuid.setText(vuid);
    }

    private void onFinishedPairing() {
        Log.i(TAG, "onFinishedPairing: ");
        pairInProgress = false;

        // After the short delay the link is dropped; a normal install then goes on through next(),
        // while change-only mode just closes through the parent finish and passes no extras.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Disconnect from ble
                onConnectionStateChanged(false);

                if (!getIntent().getBooleanExtra("onlyChangeWifi", false)) {
                    button.setEnabled(true);
                    button.setText(R.string.next_button);
                    next(button);
                } else {
                    BLEConnectionActivity.super.finish();
                }
            }
        }, DELAY_BEFORE_DISCONNECT_AFTER_PAIR_OK);
    }

    /**
     * Drops the link first, then shows a dialog that cannot be cancelled; OK closes the activity.
     */
    private void onPairing4gError(int textId) {
        pairInProgress = false;
        // Disconnect from ble
        onConnectionStateChanged(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(textId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    private void onBleError(String errorCode) {
        Log.i(TAG, "onBleError: ");
        pairInProgress = false;
        // Disconnect from ble
        onConnectionStateChanged(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The lookup runs twice: a known code shows its own message string, and an unknown one
        // shows try_again.
        builder.setMessage(
                (BLEErrorEnum.fromString(errorCode) != null) ?
                        BLEErrorEnum.fromString(errorCode).getBleErrorString() :
                        R.string.try_again);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Each subscription starts one scan; subscribing and observing on the main thread keep
     * onStartScan and the subscriber callbacks on the UI thread.
     */
    private Observable<String> scanObservable() {
        return Observable.just((Void) null)
                .flatMap(new Func1<Void, Observable<String>>() {
                    @Override
                    public Observable<String> call(Void aVoid) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                /*
				                 * Start new scan
				                 **/

                                mBluetoothAdapter.startDiscovery();
                                // If an address is already known, the scan completes at once
                                // without starting the LE scanner.
                                if (mDeviceAddress != null && !subscriber.isUnsubscribed()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscriber.onCompleted();
                                        }
                                    });
                                    return;
                                }

                                // The Timer runs on its own thread; it is cancelled when a match
                                // or a failure happens, so only one of the paths completes the
                                // subscriber.
                                final Timer timer = new Timer();
                                ScanCallback lScanCallback;
                                lScanCallback = new ScanCallback() {
                                    @Override
                                    public void onScanResult(int callbackType, ScanResult result) {
                                        super.onScanResult(callbackType, result);
                                        Log.d(TAG, "onScanResult: " + result);
                                        // The name is checked for null first, because many
                                        // advertisers send no name.
                                        if (result.getDevice().getName() != null && result.getDevice().getName().equals(VELTENIX_DEVICE_NAME)) {
                                            Log.i(TAG, "onLeScan: FOUND IT !!");

                                            mScanning = false;
                                            timer.cancel();
                                            Log.i(TAG, "onScanResult: stop scan");
                                            // The same callback instance must be passed to
                                            // stopScan to stop this scan.
                                            mBluetoothLeScanner.stopScan(this);
                                            // Notify after cancelling timer.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!subscriber.isUnsubscribed()) {
                                                        // The address is delivered before completion, so
                                                        // onFinishScan sees mDeviceAddress already set.
                                                        subscriber.onNext(result.getDevice().getAddress());
                                                    }
                                                    if (!subscriber.isUnsubscribed()) {
                                                        subscriber.onCompleted();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onScanFailed(int errorCode) {
                                        Log.e(TAG, "onScanFailed: " + errorCode);
                                        super.onScanFailed(errorCode);
                                        mScanning = false;
                                        timer.cancel();
                                        Log.i(TAG, "onScanFailed: stop scan");
                                        mBluetoothLeScanner.stopScan(this);
                                        // Notify after cancelling timer.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!subscriber.isUnsubscribed()) {
                                                    // The scanner's error code is carried in the
                                                    // exception message, which the subscriber only logs.
                                                    Exception exception = new Exception("error=" + errorCode);
                                                    subscriber.onError(exception);
                                                }
                                            }
                                        });
                                    }
                                };

                                onStartScan();

                                // Stops scanning after a pre-defined scan period.
                                Log.i(TAG, "startLeScan");
                                mScanning = true;

                                mBluetoothLeScanner.startScan(lScanCallback);
                                // If nothing matches within SCAN_PERIOD, the scan is stopped and
                                // completed with no address, so onFinishScan resets the button.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mScanning = false;
                                        Log.i(TAG, "run: stop scan");
                                        mBluetoothLeScanner.stopScan(lScanCallback);

                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                subscriber.onCompleted();
                                            }
                                        });
                                    }
                                }, SCAN_PERIOD);
                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The PIN path gives for example "PIN:1234;", and the Wi-Fi path gives
     * "SSID:home;PASSWORD:secret;"; a missing extra is appended as the text "null" by
     * StringBuilder.
     */
    private String createMessageToSend() {
        StringBuilder messageSB = new StringBuilder();
        if (isMobileDataPairing) {
            messageSB
                    .append(PIN)
                    .append(SEPARATOR)
                    .append(getStringFromExtras("PIN_EXTRA"))
                    .append(END_COMMAND);
        } else {
            messageSB
                    .append(SSID)
                    .append(SEPARATOR)
                    .append(getStringFromExtras("SSID_EXTRA"))
                    .append(END_COMMAND)
                    .append(PASSWORD)
                    .append(SEPARATOR)
                    .append(getStringFromExtras("WIFI_PASSWORD_EXTRA"))
                    .append(END_COMMAND);
        }

        return messageSB.toString();
    }

    /**
     * Returns null when there is no intent or the key is absent.
     */
    private String getStringFromExtras(String key) {
        String value = null;
        Intent lIntent = getIntent();
        if (lIntent != null) {
            value = lIntent.getStringExtra(key);
        }
        return value;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.ble_connection_activity;
    }

    @Override
    protected int getCurrentStepNumber() {
        // This activity is step 2 of STANDARD_TOTAL_STEPS in the installation progress.
        return 2;
    }

    @Override
    protected int getNbSteps() {
        return STANDARD_TOTAL_STEPS;
    }



}
