package com.veltenix.appli.utils;

public interface VisiophoneBindingCallback {
    void onSuccess();

    /**
     * Failures carry the id of a string resource to show, not an exception.
     */
    void onFailure(int messageId);
}
