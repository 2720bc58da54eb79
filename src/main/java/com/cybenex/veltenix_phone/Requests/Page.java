/*
 * Fetches the home page data of one visiophone as a Responses.Page.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Page {
	@GET("/page/{visiophoneId}/home")
	Call<Responses.Page> home(
		@Path("visiophoneId") String visiophoneId
	);
}
