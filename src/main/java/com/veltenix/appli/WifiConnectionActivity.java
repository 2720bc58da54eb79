/*
 * Collects the network a Hi should join and hands it on to the next install step. onCreate reads
 * the onlyChangeWifi and subscription-changed flags and wires the mobile-data checkbox to swap the
 * Wi-Fi and PIN forms. It fills a list from the last scan and prefills the SSID from the network
 * the phone is on. next checks only the visible form, builds a Bundle of extras and passes it with
 * the incoming intent to finishMe.
 */
package com.veltenix.appli;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;
import com.veltenix.appli.model.SsidObject;
import com.veltenix.appli.view.adapters.WifiListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Install step: the network the Hi will use, a Wi-Fi (name and password) or mobile data (the SIM's
 * PIN). Hands these and the incoming extras on to BLEConnectionActivity, which sends them to the Hi.
 * With onlyChangeWifi it only changes the network of the current Hi.
 */
public class WifiConnectionActivity extends InstallationActivity {

    /**
     * IS_MOBILE_DATA_PAIRING is always put. Depending on the checkbox, either PIN_EXTRA alone or
     * SSID_EXTRA with WIFI_PASSWORD_EXTRA is added.
     */
    public static final String SSID_EXTRA = "SSID_EXTRA";
    public static final String WIFI_PASSWORD_EXTRA = "WIFI_PASSWORD_EXTRA";
    public static final String PIN_EXTRA = "PIN_EXTRA";
    public static final String IS_MOBILE_DATA_PAIRING = "isMobileDataPairing";
    public static final String ONLY_CHANGE_WIFI = "onlyChangeWifi";

    private CheckBox cbMobileData;
    private EditText etSsid;
    private EditText etWifiPassword;
    private EditText etPin;
    /**
     * Set once in onCreate; when true, the step indicator is hidden and next also finishes this
     * screen.
     */
    private boolean onlyChangeWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onlyChangeWifi = getIntent().getBooleanExtra(ONLY_CHANGE_WIFI, false);
        if (onlyChangeWifi) {
            findViewById(R.id.step_indicator).setVisibility(View.GONE);
        }
        cbMobileData = findViewById(R.id.cbMobileData);
        etSsid = findViewById(R.id.etSsid);
        etWifiPassword = findViewById(R.id.etWifiPassword);
        etPin = findViewById(R.id.etPin);

        cbMobileData.setOnCheckedChangeListener((button, checked) -> showNetworkForm(checked));
        // After a change to a 4G plan the Hi is moved to mobile data.
        cbMobileData.setChecked(getIntent().getBooleanExtra(SubscriptionChangedActivity.SUB_CHANGED_EVENT, false));
        // setChecked fires the listener only when the state changes, so an unchecked start would
        // leave both forms at their layout visibility without this call.
        showNetworkForm(cbMobileData.isChecked());

        ListView lvWifi = findViewById(R.id.lvWifi);
        // Built once from the cached scan; the list is not refreshed while the screen is open.
        WifiListAdapter adapter = new WifiListAdapter(this, R.layout.wifi_list_item, scannedNetworks());
        lvWifi.setAdapter(adapter);
        // Picking a network only replaces the name and moves focus to the password field, which
        // keeps whatever was typed.
        lvWifi.setOnItemClickListener((parent, view, position, id) -> {
            etSsid.setText(adapter.getItem(position).getWifiName());
            etWifiPassword.requestFocus();
        });
        // Null when the phone's network is unknown, in which case the SSID field keeps its layout
        // text.
        String current = currentNetwork();
        if (current != null) {
            etSsid.setText(current);
        }
        findViewById(R.id.btWifiNext).setOnClickListener(this::next);
    }

    /**
     * Exactly one of the two forms is visible. next reads the checkbox, not the visibility, to
     * decide which fields to use.
     */
    private void showNetworkForm(boolean mobileData) {
        findViewById(R.id.llWifi).setVisibility(mobileData ? View.GONE : View.VISIBLE);
        findViewById(R.id.llMobileData).setVisibility(mobileData ? View.VISIBLE : View.GONE);
    }

    /**
     * Bound to the Next button. An empty PIN or SSID after trimming shows a Snackbar and returns
     * before anything is handed on.
     */
    public void next(View view) {
        Bundle extras = new Bundle();
        boolean mobileData = cbMobileData.isChecked();
        extras.putBoolean(IS_MOBILE_DATA_PAIRING, mobileData);
        if (mobileData) {
            String pin = etPin.getText().toString().trim();
            if (pin.isEmpty()) {
                Snackbar.make(view, R.string.wifi_connection_pin_empty, Snackbar.LENGTH_LONG).show();
                return;
            }
            extras.putString(PIN_EXTRA, pin);
        } else {
            String ssid = etSsid.getText().toString().trim();
            if (ssid.isEmpty()) {
                Snackbar.make(view, R.string.wifi_connection_ssid_empty, Snackbar.LENGTH_LONG).show();
                return;
            }
            extras.putString(SSID_EXTRA, ssid);
            // The password is neither trimmed nor checked, so spaces reach the Hi as typed and an
            // empty password is accepted.
            extras.putString(WIFI_PASSWORD_EXTRA, etWifiPassword.getText().toString());
        }
        finishMe(getIntent(), extras);
        // In change-only mode this screen is also finished right after finishMe.
        if (onlyChangeWifi) {
            finish();
        }
    }

    /**
     * The networks of the phone's last Wi-Fi scan, each name once; none without location permission.
     */
    private List<SsidObject> scannedNetworks() {
        // A LinkedHashSet keeps each name once, for example one SSID seen from two access points,
        // while keeping the scan order.
        Set<String> names = new LinkedHashSet<>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            List<ScanResult> results = wifiManager != null ? wifiManager.getScanResults() : null;
            if (results != null) {
                for (ScanResult result : results) {
                    // Entries with an empty SSID are skipped, so networks that do not broadcast a
                    // name never appear.
                    if (result.SSID != null && !result.SSID.isEmpty()) names.add(result.SSID);
                }
            }
        } catch (SecurityException e) {
            // Without the needed permission the list ends up empty instead of the exception ending
            // the screen.
            names.clear();
        }
        List<SsidObject> networks = new ArrayList<>();
        for (String name : names) networks.add(new SsidObject(name));
        return networks;
    }

    private String currentNetwork() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // WifiManager reports UNKNOWN_SSID when there is no connection or location access is
        // denied; both cases give null here.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) return null;
        // getSSID wraps a UTF-8 name in double quotes. The regex strips one leading and one
        // trailing quote, so "Home" in quotes becomes Home.
        String ssid = info.getSSID().replaceAll("^\"|\"$", "");
        return ssid.isEmpty() ? null : ssid;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.wifi_connection_activity;
    }

    @Override
    protected int getCurrentStepNumber() {
        return 1;
    }

    @Override
    protected int getNbSteps() {
        return STANDARD_TOTAL_STEPS;
    }

    @Override
    protected Class<?> getNextActivity() {
        return BLEConnectionActivity.class;
    }
}
