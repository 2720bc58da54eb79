/*
 * Posts subscription data for a visiophone: either an address body, or a trial request that sends
 * no body and needs only the visiophoneId in the path.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Subscription {
	@POST("/subscription/{visiophoneId}/address")
	Call<Responses.RequestStatus> setAddress(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.SubscriptionAddress address
	);

	@POST("/subscription/{visiophoneId}/axa/trial")
	Call<Responses.RequestStatus> setTrial(
		@Path("visiophoneId") String visiophoneId
	);
}
