/*
 * Wraps the /nest endpoints for one visiophone: checking and revoking authorization, listing
 * structures, choosing a structure id and posting an away state. All five calls take the
 * visiophoneId as a path segment.
 */
package com.cybenex.veltenix_phone.Requests;

import com.cybenex.veltenix_phone.Models.Params;
import com.cybenex.veltenix_phone.Models.Responses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface Nest {
	@POST("/nest/{visiophoneId}/away")
	Call<Responses.RequestStatus> updateAwayState(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.AwayState away
	);

	/**
	 * PUT on the bare visiophone path sets the structure id, while the DELETE below on that same
	 * path revokes authorization.
	 */
	@PUT("/nest/{visiophoneId}")
	Call<Responses.RequestStatus> updateStructureId(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.StructureId structure
	);

	@DELETE("/nest/{visiophoneId}")
	Call<Responses.RequestStatus> deauthorize(
		@Path("visiophoneId") String visiophoneId
	);

	@GET("/nest/{visiophoneId}/authorized")
	Call<Responses.NestAuthorized> isAuthorized(
		@Path("visiophoneId") String visiophoneId
	);

	@GET("/nest/{visiophoneId}/structures")
	Call<Responses.NestStructures> getStructure(
		@Path("visiophoneId") String visiophoneId
	);
}
