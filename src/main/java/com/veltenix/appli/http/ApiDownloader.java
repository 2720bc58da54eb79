/*
 * Builds one Retrofit client with a Gson converter and exposes its ApiDownloaderService through a
 * lazily created shared instance. Calls pass absolute URLs through @Url, and an absolute URL
 * replaces the fixed base URL.
 */
package com.veltenix.appli.http;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class for Download API calls
 */
public class ApiDownloader {

	private static ApiDownloader mInstance;
	private final Retrofit retrofit;
	private final ApiDownloaderService service;

	public static ApiDownloader getInstance(){
		if (mInstance == null) {
			synchronized (ApiDownloader.class) {
				mInstance = new ApiDownloader();
			}
		}
		return mInstance;
	}

	public ApiDownloader() {

		retrofit = new Retrofit.Builder()
				.baseUrl("http://www.google.fr")
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		service = retrofit.create(ApiDownloaderService.class);
	}

	public ApiDownloaderService getService() {
		return service;
	}
}
