/*
 * Lists, adds, updates and deletes the virtual keys of a visiophone. All four paths start with the
 * visiophoneId. Update and delete also need the key id, while add posts the new key to the
 * collection path without one.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface VirtualKey {
	@GET("/virtualkey/{visiophoneId}")
	Call<Responses.VirtualKeys> getVirtualKeys(
		@Path("visiophoneId") String visiophoneId
	);

	@POST("/virtualkey/{visiophoneId}")
	Call<Responses.RequestStatus> addVirtualKey(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableVirtualKey virtualKey
	);

	/**
	 * Add and update take the same body type, so one built object can be passed to either call.
	 */
	@PUT("/virtualkey/{visiophoneId}/{virtualKeyId}")
	Call<Responses.RequestStatus> updateVirtualKey(
		@Path("visiophoneId") String visiophoneId,
		@Path("virtualKeyId") String  virtualKeyId,
		@Body Objects.UpdatableVirtualKey virtualKey
	);

	@DELETE("/virtualkey/{visiophoneId}/{virtualKeyId}")
	Call<Responses.RequestStatus> deleteVirtualKey(
		@Path("visiophoneId") String visiophoneId,
		@Path("virtualKeyId") String  virtualKeyId
	);
}
