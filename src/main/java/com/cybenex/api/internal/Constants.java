/*
 * Holds the library's API version string as a shared constant.
 */
package com.cybenex.api.internal;

public interface Constants {
	public static final String API_VERSION = "1.5.18";
}
