/*
 * Holds the wrapper API version string as an interface constant.
 */
package com.cybenex.api2.wrapper;

public interface Constants {
    String API_VERSION = "2.0.7";
}
