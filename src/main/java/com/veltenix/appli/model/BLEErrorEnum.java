/*
 * Maps error code strings to constants, each of which carries the string resource that describes
 * the error to the user.
 */
package com.veltenix.appli.model;

import com.veltenix.appli.R;

/**
 * Error codes the Hi sends back over Bluetooth when it cannot use the network it was given.
 */
public enum BLEErrorEnum {
    SSID_NOT_FOUND(R.string.ble_error_ssid_not_found),
    WRONG_PASSWORD(R.string.ble_error_wrong_password),
    NO_INTERNET(R.string.ble_error_no_internet),
    NO_SIM(R.string.ble_error_no_sim),
    WRONG_PIN(R.string.ble_error_wrong_pin);

    private final int bleErrorString;

    BLEErrorEnum(int bleErrorString) {
        this.bleErrorString = bleErrorString;
    }

    public int getBleErrorString() {
        return bleErrorString;
    }

    /**
     * Null for an unknown or null code.
     */
    public static BLEErrorEnum fromString(String code) {
        // Compares constant names without regard to case, so "wrong_password" and "WRONG_PASSWORD"
        // both give WRONG_PASSWORD. A null code matches no name, so it reaches the null return.
        for (BLEErrorEnum error : values()) {
            if (error.name().equalsIgnoreCase(code)) {
                return error;
            }
        }
        return null;
    }
}
