/*
 * Maps camera management onto Retrofit calls keyed by serial number: creating and listing cameras,
 * editing or deleting one, setting its administrator, removing a member, and changing its
 * subscription. Apart from addCamera and getCameras, each call puts the serial number into the
 * path. Retrofit refuses to build the request when that value is null.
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

public interface Camera {
	@POST("/camera")
	Call<Responses.RequestStatus> addCamera(
		@Body Objects.Camera camera
	);

	@GET("/camera")
	Call<Responses.Cameras> getCameras();

	@PUT("/camera/{serialNumber}")
	Call<Responses.RequestStatus> updateCamera(
		@Path("serialNumber") String serialNumber,
		@Body Objects.UpdatableCamera camera
	);

	@DELETE("/camera/{serialNumber}")
	Call<Responses.RequestStatus> deleteCamera(
		@Path("serialNumber") String serialNumber
	);

	@PUT("/camera/{serialNumber}/admin")
	Call<Responses.RequestStatus> setCameraAdministrator(
		@Path("serialNumber") String serialNumber,
		@Body Params.UserId p
	);

	@DELETE("/camera/{serialNumber}/member/{userId}")
	Call<Responses.RequestStatus> deleteCameraUser(
		@Path("serialNumber") String serialNumber,
		@Path("userId") String userId
	);

	@DELETE("/camera/{serialNumber}/subscription")
	Call<Responses.RequestStatus> removeCameraSubscription(
		@Path("serialNumber") String serialNumber
	);

	/**
	 * PUT with a body changes the subscription, while the DELETE above on the same path removes it
	 * and sends no body.
	 */
	@PUT("/camera/{serialNumber}/subscription")
	Call<Responses.RequestStatus> updateCameraSubscription(
		@Path("serialNumber") String serialNumber,
		@Body Params.CameraSubscriptionSendPush send
	);
}
