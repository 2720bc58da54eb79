/*
 * Declares the Retrofit calls for the applications linked to one visiophone: listing them, adding
 * one, updating or removing one, and turning on pairing for one. Every path begins with the
 * visiophoneId segment, and the per-application calls also take the appUid of their target. Each
 * method only builds a Call, and no request is sent until execute or enqueue is called on it.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Params;
import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface Api {
	/**
	 * The pairing duration goes in the body, and the reply is only a request status.
	 */
	@PUT("/api/{visiophoneId}/applications/{appUid}/pairing")
	Call<Responses.RequestStatus> activatePairing(
		@Path("visiophoneId") String visiophoneId,
		@Path("appUid") String  appUid,
		@Body Params.ApiPairingDuration enable
	);

	@POST("/api/{visiophoneId}/applications")
	Call<Responses.RequestStatus> addApplication(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableApiApplication application
	);

	@GET("/api/{visiophoneId}/applications")
	Call<Responses.ApiApplications> getApplications(
		@Path("visiophoneId") String visiophoneId
	);

	@DELETE("/api/{visiophoneId}/applications/{appUid}")
	Call<Responses.RequestStatus> removeApplication(
		@Path("visiophoneId") String visiophoneId,
		@Path("appUid") String  appUid
	);

	@PUT("/api/{visiophoneId}/applications/{appUid}")
	Call<Responses.RequestStatus> updateApplication(
		@Path("visiophoneId") String visiophoneId,
		@Path("appUid") String  appUid,
		@Body Objects.UpdatableApiApplication application
	);
}
