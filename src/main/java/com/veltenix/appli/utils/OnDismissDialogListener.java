/*
 * Callback with no arguments, run when a dialog is dismissed.
 */
package com.veltenix.appli.utils;

public interface OnDismissDialogListener {
    void onDismiss();
}
