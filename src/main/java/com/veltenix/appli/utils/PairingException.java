/*
 * Checked exception that carries only a message string.
 */
package com.veltenix.appli.utils;

public class PairingException extends Exception {
    public PairingException(String message) {
        super(message);
    }
}
