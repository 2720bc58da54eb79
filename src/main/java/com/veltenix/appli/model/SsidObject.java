/*
 * Wraps a network name. toString returns the bare name, so any list that prints its items shows
 * just that.
 */
package com.veltenix.appli.model;

/**
 * A Wi-Fi network name offered by WifiConnectionActivity.
 */
public class SsidObject {

    private final String wifiName;

    public SsidObject(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiName() {
        return wifiName;
    }

    @Override
    public String toString() {
        return wifiName;
    }
}
