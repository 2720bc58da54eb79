/*
 * Gathers the calls that act on one visiophone: binding users and subscriptions, pairing, pings
 * and beacons, settings and address, contacts, members and invitations, zones, notifications,
 * recorder modes, alarm and dry contacts, text to speech, announcements and info. Every path but
 * one carries the visiophoneId, so a null id makes Retrofit refuse to build the request. Only the
 * create call posts to the bare /visiophones collection. Each method returns a Call that sends
 * nothing until it is executed or enqueued.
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

public interface Visiophone {
	@POST("/visiophones/{visiophoneId}/bind")
	Call<Responses.RequestStatus> bind(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Email email
	);

	@POST("/visiophones/{visiophoneId}/subscription/bind")
	Call<Responses.RequestStatus> bindSubscription(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Key subscription
	);

	/**
	 * Pairing lives under /pairing rather than /visiophones. Start sends the pairing settings in
	 * the body, while pairingStop below needs only the id.
	 */
	@POST("/pairing/{visiophoneId}/start")
	Call<Responses.RequestStatus> pairingStart(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Pairing pairing
	);

	@POST("/pairing/{visiophoneId}/stop")
	Call<Responses.RequestStatus> pairingStop(
		@Path("visiophoneId") String visiophoneId
	);

	@POST("/visiophones/{visiophoneId}/beacon")
	Call<Responses.RequestStatus> beacon(
		@Path("visiophoneId") String visiophoneId
	);

	@POST("/visiophones/{visiophoneId}/ping")
	Call<Responses.RequestStatus> ping(
		@Path("visiophoneId") String visiophoneId
	);

	@GET("/visiophones/{visiophoneId}")
	Call<Responses.Visiophone> get(
		@Path("visiophoneId") String visiophoneId
	);

	@PUT("/visiophones/{visiophoneId}")
	Call<Responses.RequestStatus> update(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableVisiophone visiophone
	);

	/**
	 * Contacts follow one layout: POST to the collection adds a contact, and PUT or DELETE on a
	 * contactId edits or removes it. Add and update share one body type.
	 */
	@DELETE("/visiophones/{visiophoneId}/contacts/{contactId}")
    Call<Responses.RequestStatus> deleteContact(
		@Path("visiophoneId") String visiophoneId,
		@Path("contactId") String contactId
    );

	@PUT("/visiophones/{visiophoneId}/contacts/{contactId}")
    Call<Responses.RequestStatus> updateContact(
		@Path("visiophoneId") String visiophoneId,
		@Path("contactId") String contactId,
		@Body Objects.UpdatableVisiophoneContact contact
    );

	@POST("/visiophones/{visiophoneId}/contacts")
    Call<Responses.RequestStatus> addContact(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableVisiophoneContact contact
    );

	/**
	 * This set creates a visiophone from the body and returns its own response type. The overload
	 * below posts a timezone to an existing visiophone path and gets only a request status. Java
	 * chooses the overload by its arguments, so a single Params.CreateVisiophone means create.
	 */
	@POST("/visiophones")
	Call<Responses.CreateVisiophone> set(
			@Body Params.CreateVisiophone param
	);

	@POST("/visiophones/{visiophoneId}")
	Call<Responses.RequestStatus> set(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Timezone timezone
	);

	/**
	 * The address is written with PUT on its own sub-path, separate from the general update call
	 * on the visiophone path.
	 */
	@PUT("/visiophones/{visiophoneId}/address")
	Call<Responses.RequestStatus> setAddress(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableVisiophoneAddress address
	);

	@DELETE("/visiophones/{visiophoneId}")
	Call<Responses.RequestStatus> delete(
		@Path("visiophoneId") String visiophoneId
	);

	@GET("/visiophones/{visiophoneId}/members")
	Call<Responses.VisophoneMembers> getMembers(
		@Path("visiophoneId") String visiophoneId
	);

	/**
	 * The new admin's id goes in the path, while addMember below sends the user id in the body.
	 */
	@PUT("/visiophones/{visiophoneId}/admin/{userId}")
	Call<Responses.RequestStatus> setAdmin(
		@Path("visiophoneId") String visiophoneId,
		@Path("userId") String userId
	);

	@DELETE("/visiophones/{visiophoneId}/members/{userId}")
	Call<Responses.RequestStatus> deleteMember(
		@Path("visiophoneId") String visiophoneId,
		@Path("userId") String userId
	);

	@POST("/visiophones/{visiophoneId}/members")
	Call<Responses.RequestStatus> addMember(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.UserId user
	);

	@DELETE("/visiophones/{visiophoneId}/invitations/{invidationId}")
	Call<Responses.RequestStatus> removeUserInvitation(
		@Path("visiophoneId") String visiophoneId,
		@Path("invidationId") String invitationId
	);

	@POST("/visiophones/{visiophoneId}/invitations")
	Call<Responses.RequestStatus> addUserInvitation(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Email email
	);

	@GET("/visiophones/{visiophoneId}/invitations")
	Call<Responses.Invitations> getInvitations(
		@Path("visiophoneId") String visiophoneId
	);

	/**
	 * getMonthStats takes no month argument, and the request goes to /stats with only the
	 * visiophoneId.
	 */
	@GET("/visiophones/{visiophoneId}/stats")
	Call<Responses.Stats> getMonthStats(
		@Path("visiophoneId") String visiophoneId
	);

	@GET("/visiophones/{visiophoneId}/zones")
	Call<Responses.Zones> getZones(
		@Path("visiophoneId") String visiophoneId
	);

	@POST("/visiophones/{visiophoneId}/zones")
	Call<Responses.RequestStatus> addZone(
		@Path("visiophoneId") String visiophoneId,
		@Body Objects.UpdatableZone zone
	);

	@PUT("/visiophones/{visiophoneId}/zones/{zoneId}")
	Call<Responses.RequestStatus> updateZone(
		@Path("visiophoneId") String visiophoneId,
		@Path("zoneId") String zoneId,
		@Body Objects.UpdatableZone zone
	);

	@DELETE("/visiophones/{visiophoneId}/zones/{zoneId}")
	Call<Responses.RequestStatus> removeZone(
		@Path("visiophoneId") String visiophoneId,
		@Path("zoneId") String zoneId
	);

	/**
	 * A null page leaves out the query parameter, and any other value is sent as page=N, for
	 * example page=2.
	 */
	@GET("/visiophones/{visiophoneId}/notifications")
	Call<Responses.Notifications> getNotifications(
		@Path("visiophoneId") String visiophoneId,
		@Query("page") Integer page
	);

	@DELETE("/visiophones/{visiophoneId}/notifications/{notificationId}")
	Call<Responses.RequestStatus> deleteNotification(
		@Path("visiophoneId") String visiophoneId,
		@Path("notificationId") String notificationId
	);

	@GET("/visiophones/{visiophoneId}/recorder")
	Call<Responses.RecorderStatus> getRecorder(
		@Path("visiophoneId") String visiophoneId
	);

	/**
	 * The three recorder switches share the Params.Enable body and differ only in the last path
	 * segment: answeringmachine, call or monitoring.
	 */
	@POST("/visiophones/{visiophoneId}/recorder/answeringmachine")
	Call<Responses.RequestStatus> enableRecorderAnsweringmachine(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Enable enable
	);

	@POST("/visiophones/{visiophoneId}/recorder/call")
	Call<Responses.RequestStatus> enableRecorderCall(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Enable enable
	);

	@POST("/visiophones/{visiophoneId}/recorder/monitoring")
	Call<Responses.RequestStatus> enableRecorderMonitoring(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Enable enable
	);

	/**
	 * reset uses DELETE on a /reset sub-path, unlike the delete call above, which targets the
	 * visiophone path itself.
	 */
	@DELETE("/visiophones/{visiophoneId}/reset")
	Call<Responses.RequestStatus> reset(
		@Path("visiophoneId") String visiophoneId
	);

	@POST("/visiophones/{visiophoneId}/call/answered")
	Call<Responses.RequestStatus> notifyAnsweredCall(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Call call
	);

	@POST("/visiophones/{visiophoneId}/alarm/activate")
	Call<Responses.RequestStatus> activateAlarm(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.SecurityCode code
	);

	@GET("/visiophones/{visiophoneId}/drycontacts")
	Call<Responses.DryContacts> getDryContacts(
		@Path("visiophoneId") String visiophoneId
	);

	@PUT("/visiophones/{visiophoneId}/drycontacts/{dryContactId}")
	Call<Responses.RequestStatus> updateDryContact(
		@Path("visiophoneId") String visiophoneId,
		@Path("dryContactId") String dryContactId,
		@Body Params.DryContact type
	);

	/**
	 * Like activateAlarm, this sends a Params.SecurityCode body, while updateDryContact on the
	 * parent path takes a Params.DryContact instead.
	 */
	@POST("/visiophones/{visiophoneId}/drycontacts/{dryContactId}/activate")
	Call<Responses.RequestStatus> activateDryContact(
		@Path("visiophoneId") String visiophoneId,
		@Path("dryContactId") String dryContactId,
		@Body Params.SecurityCode code
	);

	@GET("/visiophones/{visiophoneId}/subscription")
	Call<Responses.Subscription> getSubscription(
		@Path("visiophoneId") String visiophoneId
	);

	/**
	 * The text goes in a Params.Text body, whereas announcement below sends a Params.File body to
	 * its own sub-path.
	 */
	@POST("/visiophones/{visiophoneId}/tts")
	Call<Responses.RequestStatus> sendTTS(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.Text text
	);

	@POST("/visiophones/{visiophoneId}/announcement")
	Call<Responses.RequestStatus> announcement(
		@Path("visiophoneId") String visiophoneId,
		@Body Params.File file
	);

	@GET("/visiophones/{visiophoneId}/info")
	Call<Responses.Info> getInfo(
			@Path("visiophoneId") String visiophoneId
	);
}
