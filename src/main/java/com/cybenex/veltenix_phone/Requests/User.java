/*
 * Collects the calls about the current user: profile, password and security code, muted
 * visiophones, invitations, camera events, coupons, devices and cameras. Most paths carry no
 * identifier. Only exists, getCamerasEvents, deleteCamerasEvent and getUserInvitation take a query
 * value or a path segment.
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
import retrofit2.http.Query;

public interface User {
	@POST("/password/forgot")
	Call<Responses.RequestStatus> passwordForgot(
		@Body Params.Email email
	);

	@PUT("/user/password")
	Call<Responses.RequestStatus> changePassword(
		@Body Params.PasswordChange param
	);

	@PUT("/user")
	Call<Responses.RequestStatus> update(
		@Body Objects.UpdatableUser user
	);

	/**
	 * Retrofit appends email as a URL-encoded query parameter, and a null email drops the
	 * parameter entirely.
	 */
	@GET("/user/exists")
	Call<Responses.Exists> exists(
		@Query("email") String email
	);

	@GET("/user")
	Call<Responses.User> get();

	@DELETE("/user")
	Call<Responses.RequestStatus> deleteCurrentUser();

	@GET("/user/visiophones")
	Call<Responses.UsersVisophones> getVisiophones();

	@PUT("/user/mute")
	Call<Responses.RequestStatus> mute(
		@Body Params.VisiophoneId params
	);

	@PUT("/user/unmute")
	Call<Responses.RequestStatus> unmute(
		@Body Params.VisiophoneId params
	);

	@GET("/user/muted")
	Call<Responses.MutedVisiophones> getMuted();

	@GET("/user/invitations")
	Call<Responses.ReceivedInvitations> getReceivedInvitations();

	/**
	 * page is a boxed Integer, so a null page leaves out the query, and the request goes to the
	 * bare path.
	 */
	@GET("/user/cameras/events")
	Call<Responses.CamerasNotifications> getCamerasEvents(
		@Query("page") Integer page
	);

	@DELETE("/user/cameras/events/{eventId}")
	Call<Responses.RequestStatus> deleteCamerasEvent(
		@Path("eventId") String eventId
	);

	@POST("/user/securitycode/forgot")
	Call<Responses.RequestStatus> securityCodeForgot();

	@PUT("/user/securitycode/status")
	Call<Responses.RequestStatus> changeSecurityCodeStatus(
		@Body Params.SecurityCodeStatusChange params
	);

	@PUT("/user/securitycode")
	Call<Responses.RequestStatus> changeSecurityCode(
		@Body Params.SecurityCodeChange params
	);

	@GET("/user/platforms/version")
	Call<Responses.PlatformsVersion> getPlatformsVersion();

	@POST("/user/coupon/bind")
	Call<Responses.CouponBind> bindCoupon(
		@Body Params.Key params
	);

	@PUT("/user/device")
	Call<Responses.RequestStatus> updateDevice(
		@Body Params.Device device
	);

	/**
	 * Unlike its neighbours, this path sits under /invitation rather than /user and takes the
	 * invitation token as its only input.
	 */
	@GET("/invitation/{invitationToken}")
	Call<Responses.UserInvitation> getUserInvitation(
		@Path("invitationToken") String invitationToken
	);

	@POST("/user/invite/fenopass")
	Call<Responses.RequestStatus> invitFenopass(
			@Body Params.Email param
	);

	/**
	 * This PUT sends no body, and its result comes back in its own response type rather than as a
	 * plain request status.
	 */
	@PUT("/user/camprovider/password")
	Call<Responses.CamproviderPassword> generateCameraPassword();

	@PUT("/user/camprovider/cameras")
	Call<Responses.RequestStatus> setCameras(
		@Body Params.Cameras param
	);
}
