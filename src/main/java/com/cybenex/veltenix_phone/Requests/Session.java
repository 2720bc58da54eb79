/*
 * Holds the sign-in calls: authenticate, create a user, create an orphan user, and log out. All
 * three sign-in calls return a Responses.Login, and logout is a GET with no body.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Params;
import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface Session {
	@POST("/authenticate")
	Call<Responses.Login> login(
		@Body Params.Credentials credentials
	);

	@POST("/newuser")
	Call<Responses.Login> loginNewUser(
		@Body Params.NewUser credentials
	);

	@POST("/orphanuser")
	Call<Responses.Login> loginNewOrphanUser(
			@Body Params.NewOrphanUser credentials
	);

	@GET("/user/logout")
	Call<Responses.RequestStatus> logout(
	);
}
