package com.veltenix.appli.addedbyfenotek;

import android.media.audiofx.Equalizer;
import android.util.Log;

import com.cybenex.api2.wrapper.Conference;
import com.cybenex.api2.wrapper.DataStream;
import com.cybenex.api2.wrapper.MediaStream;
import com.cybenex.api2.wrapper.PeerStream;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.service.ClosingManager;
import com.veltenix.appli.utils.CybenexAudioConfig;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Tracks the call state from conference events so that the Hi device is called only when a pending
 * room's conditions are met.
 */
public class CybenexConferenceListener implements Conference.Listener, PeerStream.Handler
{
    private final static String LOCAL = "local";
    public volatile MediaStream localMediaStream = null;
    public volatile MediaStream mediaStream = null;
    public VideoActivity mVideoActivity = null;
    private String roomJoined;
    private String roomToJoin;
    private final static String TAG = CybenexConferenceListener.class.getSimpleName();
    private boolean callMembers = false;

    private final static String HiName = "veltenix";
    private  String hiId = null;
    private boolean isCallAnswered = false;

    // If the call is intiated by the Hi device, then we cannot accept until
    //  the user gave an action
    public void answerCall()
    {
        // The user's consent alone is not enough: the call still waits for the Hi peer id.
        isCallAnswered = true;
        performCallIfReady();
    }

    @Override
    public void onRegister(Boolean success, String result)
    {

    }

    @Override
    public void onRegistrationTokenFailed(String error)
    {

    }

    @Override
    public void onUnregister(Boolean success, String result)
    {

    }

    @Override
    public void onConnectionEvent(Conference.Status status)
    {
        if (status == Conference.Status.CONNECTED) {
            // Join the pending room, if any
            if(roomToJoin != null){
                // The room set through setRoomToJoin is joined only after the conference reports
                // CONNECTED.
                MainApplication.getApplication().conference.join(roomToJoin);
                Log.i(TAG,"onConnectionEvent connecting to room : " + roomToJoin);

            }
        } else if (status == Conference.Status.DISCONNECTED) {
            EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.STREAM_DISCONNECTED));
        }

        Log.i(TAG,"onConnectionEvent : " + status);
    }

    @Override
    public void onError(Conference.ErrorEvent error)
    {
        Log.i(TAG,"onError ");
    }

    @Override
    public void onRoomJoined(String room)
    {
        roomJoined = room;
        // After join room, Im asking to receive the members in room joined
        MainApplication.getApplication().conference.getMembers(room);
        Log.i(TAG,"onRoomJoined : " + room);
        // onRoomMembers in auto-call mode calls the members of this join once.
        callMembers = true;

        CybenexAudioConfig conf = CybenexAudioConfig.getConfigForDevice();
        if (conf.eqEnabled) {
            // Priority 0 on audio session 0, the global output mix. Each eqGains index is a band
            // number, so eqGains must not have more entries than the equalizer has bands, or
            // setBandLevel throws.
            Equalizer eq = new Equalizer(0, 0);
            for (short i = 0; i < conf.eqGains.length; ++i) {
                eq.setBandLevel(i, conf.eqGains[i]);
            }
            eq.setEnabled(true);
        }
    }

    @Override
    public void onRoomQuitted(String room)
    {
        Log.i(TAG,"onRoomQuitted : " + room);
    }

    @Override
    public void onPeerJoinedRoom(String room, String peerId, String peerName) {
        // When receiving this event, this should mean that the peer HI label a peer id that corresponds
        // When this peer id join any room, this means that Hi can accept messages
        Log.i(TAG,"onPeerJoinedRoom : " + peerName + "peerid  +" + peerId);

        // First call is at userType HI device
        if (HiName.equals(peerName)) {
            // This name match is case-sensitive, while the one in onRoomMembers ignores case.
            hiId = peerId;
            // Perform Call once the accept button is pressed
            performCallIfReady();
        }
    }

    @Override
    public void onPeerQuittedRoom(String room, String peerId){
        Log.i(TAG,"onPeerQuittedRoom : " + room + "peerid " + peerId);
    }

    @Override
    public void onNewPeer(PeerStream peerStream)
    {
        // Registering this object as the peer's handler is what delivers onMediaStream and
        // onDataStream for the peer.
        peerStream.setHandler(this);
    }

    @Override
    public void onRemovedPeer(PeerStream peerStream)
    {
        // Only the removal of a remote peer ends the session; the "local" stream id is ignored, in
        // any letter case.
        if(!peerStream.getId().equalsIgnoreCase(LOCAL)){
            ClosingManager.get().closeSession();

            // if video stream is discovered as removed peer, then finishing VideoActivity
            if (mVideoActivity != null) {
                mVideoActivity.finish();
            }

        }
        Log.i(TAG,"onRemovedPeer " + peerStream.getId());
    }

    @Override
    public void onPresence(String room, Conference.Presence presence)
    {
        Log.i(TAG,"onPresence ");
    }

    @Override
    public void onIncomingRequest(String room, String peerId, String type, String command) {
        Log.i(TAG,"onIncomingRequest ");
    }

    @Override
    public void onRoomMembers(String room, ArrayList<Conference.Member> members)
    {
        Log.i(TAG,"onRoomMembers " + members.toString());
        // The user is calling the Hi device
        if(MainApplication.DISABLE_AUTOCALL){
            // Manual mode: the first member named like the Hi device is remembered, and the call
            // still needs answerCall.
            for (Conference.Member elem : members) {
                if (elem.name().equalsIgnoreCase(HiName)) {
                    hiId = elem.id();
                    Log.i(TAG,"onRoomMembers: peer Hi id " + hiId);
                    performCallIfReady();
                    break;
                }

            }

        }else{
            for (Conference.Member elem : members) {
                Log.i(TAG,"onRoomMembers " + elem.id());
                if (callMembers) {
                    Conference c = MainApplication.getApplication().conference;
                    c.call(elem.id(), room);
                }
            }
            callMembers = false;

        }

    }

    @Override
    public void onMediaStream(String id, MediaStream stream)
    {
        // A remote stream goes straight to the video layout when the activity exists; otherwise it
        // is kept in mediaStream. If the activity exists but its layout is null, the stream is
        // neither shown nor kept.
        if(!id.equalsIgnoreCase(LOCAL)) {
            if (mVideoActivity != null) {
                if (mVideoActivity.mRemoteVideoLayout != null) {
                    mVideoActivity.mRemoteVideoLayout.setMediaStream(stream);
                }

            } else {
                mediaStream = stream;
            }
        }else{
            localMediaStream = stream;
        }
        Log.i(TAG,"onMediaStream type = " + id);
    }

    @Override
    public void onDataStream(String id, DataStream dataStream)
    {
        Log.i(TAG,"onDataStream ");
    }

    void setRoomToJoin(String roomToJoin){
        // Clearing hiId and isCallAnswered makes every new pending room wait again for both the Hi
        // peer and answerCall.
        this.roomToJoin = roomToJoin;

        // Always assume the call comes from the Hi device, so do not accept to call it for now
        hiId = null;
        isCallAnswered = false;
    }

    // Calls the Hi device when no room is pending, or once its id is known and the call was answered
    private void performCallIfReady() {

        // With no pending room the call is placed at once. Otherwise it needs both the Hi id and
        // the answer, which may arrive in either order, so both events call this method.
        if (roomToJoin == null || (hiId != null && isCallAnswered)) {
            MainApplication.getApplication().conference.call(hiId, roomJoined);

        }
    }


}
