/*
 * Declares two GET calls that take their full target URL per call: one returns the raw response
 * body, the other a Gson-parsed VideoUrlObject.
 */
package com.veltenix.appli.http;

import com.veltenix.appli.model.VideoUrlObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Download API service
 */

public interface ApiDownloaderService {
	@GET
	Call<ResponseBody> download(@Url String fileUrl);

	@GET
	Call<VideoUrlObject> getHistoryVideoURL(@Url String videoGetObject);

}
