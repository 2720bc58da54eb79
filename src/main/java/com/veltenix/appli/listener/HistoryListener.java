/*
 * Declares the HistoryListener interface, which has no methods.
 */
package com.veltenix.appli.listener;

public interface HistoryListener {
}
