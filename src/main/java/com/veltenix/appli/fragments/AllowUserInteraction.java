/*
 * Declares a callback that enables or disables user interaction through one boolean.
 */
package com.veltenix.appli.fragments;

public interface AllowUserInteraction
{
    void allowUserInteractions(boolean areAllowed);
}
