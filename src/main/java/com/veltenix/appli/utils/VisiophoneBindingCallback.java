package com.veltenix.appli.utils;

public interface VisiophoneBindingCallback {
    void onSuccess();

    /**
     * Failures carry an int response code, not an exception.
     */
    void onFailure(int responseCode);
}
