/*
 * Wraps a Signaling instance so the app can connect, join and leave rooms, list room members and
 * place calls, keeping one PeerStreamBase per Call plus one shared local peer. The constructor
 * reads the server settings from the application meta-data, registers signalingListener and
 * publishes itself as the static instance. Signaling events pass through signalingListener, which
 * tracks roomName and wasConnected and creates peers for incoming calls. Call events pass through
 * callListener, which routes media and data channels to the matching peer or removes it. The peers
 * map and localPeer are shared state: the first added call creates the local peer, and it is
 * dropped when the map empties.
 */
package com.cybenex.api2.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cybenex.api2.Call;
import com.cybenex.api2.Signaling;
import com.cybenex.api2.SignalingCallListener;
import com.cybenex.api2.SignalingListener;
import com.cybenex.api2.wrapper.internal.PeerStreamBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.webrtc.DataChannel;

/**
 * The conference of the app: a thin layer over Signaling that connects, joins rooms and calls
 * peers, and turns the signaling and call events into Listener calls (on the main thread). The
 * server URL, app id and app key are the application meta-data CybenexSignalingUrl, CybenexAppId
 * and CybenexAppKey. A peer that ends its call or quits the room is reported by onRemovedPeer;
 * leave and disconnect close the calls without reporting them.
 */
public class Conference {

    /**
     * Derived in getStatus from two Signaling flags; CONNECTING covers every state that is neither
     * connected nor disconnected.
     */
    public enum Status {DISCONNECTED, CONNECTING, CONNECTED}

    /**
     * Raised only when the link drops before it ever authenticated (see onDisconnected).
     */
    public enum ErrorEvent {CONNECTION_ERROR}

    /**
     * toPresence maps the server's numeric or word form onto these values; anything it does not
     * recognise becomes OFFLINE.
     */
    public enum Presence {ONLINE, AWAY, BUSY, OFFLINE}

    /**
     * Immutable id and display name handed to onRoomMembers; its constructor is package-private,
     * so outside code only receives these.
     */
    public static class Member {
        private final String id;
        private final String name;

        Member(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String id() { return id; }

        public String name() { return name; }

        @Override
        public String toString() { return name + " (" + id + ")"; }
    }

    /**
     * connect and getMembers post their callbacks to the main looper; the signaling and call
     * events are forwarded directly, on the thread that delivered them.
     */
    public interface Listener {
        void onRegister(Boolean success, String result);
        void onRegistrationTokenFailed(String error);
        void onUnregister(Boolean success, String result);
        void onConnectionEvent(Status status);
        void onError(ErrorEvent error);
        void onRoomJoined(String room);
        void onRoomQuitted(String room);
        void onPeerJoinedRoom(String room, String peerId, String peerName);
        void onPeerQuittedRoom(String room, String peerId);
        void onNewPeer(PeerStream peerStream);
        void onRemovedPeer(PeerStream peerStream);
        void onPresence(String peerId, Presence presence);
        void onIncomingRequest(String room, String peerId, String peerName, String event);
        void onRoomMembers(String room, ArrayList<Member> members);
    }

    /**
     * Set by the latest constructor call, so a second Conference replaces the first; null until
     * one is built.
     */
    private static Conference instance;

    private final Context context;
    private final Listener listener;
    private final Signaling signaling;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by Call so each call event finds its peer; entries are added only by addPeer and
     * removed only by removePeer or closePeers.
     */
    private final Map<Call, PeerStreamBase> peers = new HashMap<>();
    /**
     * The peer named "local" holding the local video; it exists only while peers is non-empty.
     */
    private PeerStreamBase localPeer;
    /**
     * Set early by join and confirmed by onRoomJoined; cleared by leave, room quit and disconnect.
     * volatile so a read from another thread sees the latest write from the signaling callbacks.
     */
    private volatile String roomName;
    /**
     * True once this connection authenticated; lets onDisconnected tell a failed attempt from an
     * ordinary drop.
     */
    private boolean wasConnected;

    public static Conference getInstance() {
        return instance;
    }

    public Conference(Context context, Listener listener) {
        // Keeps the application context, so the static instance does not hold on to the Activity
        // that created it.
        this.context = context.getApplicationContext();
        this.listener = listener;
        signaling = new Signaling(this.context);
        Bundle settings = null;
        // If the package info cannot be found, settings stays null and every setting falls back to
        // its default.
        try {
            settings = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String url = setting(settings, "CybenexSignalingUrl", null);
        // Adds a trailing slash, e.g. "abc" becomes "abc/"; a missing URL stays null.
        if (url != null && !url.endsWith("/")) url += "/";
        signaling.setInfo(setting(settings, "CybenexAppId", ""), setting(settings, "CybenexAppKey", ""), url);
        signaling.addListener(signalingListener);
        instance = this;
    }

    /**
     * Converts any stored type with String.valueOf, so a numeric value in the manifest still reads
     * as text, e.g. 42 becomes "42"; a null bundle or absent key gives the fallback.
     */
    private static String setting(Bundle settings, String name, String fallback) {
        Object value = settings != null ? settings.get(name) : null;
        return value != null ? String.valueOf(value) : fallback;
    }

    public Context getContext() {
        return context;
    }

    public Status getStatus() {
        if (signaling.isConnected()) return Status.CONNECTED;
        return signaling.isDisconnected() ? Status.DISCONNECTED : Status.CONNECTING;
    }

    public void connect() {
        // Only a fully disconnected signaling starts a new connection; while connecting or
        // connected the call does nothing and reports nothing.
        if (!signaling.isDisconnected()) return;
        signaling.connect();
        mainHandler.post(() -> listener.onConnectionEvent(Status.CONNECTING));
    }

    public void disconnect() {
        // Calls are closed first and silently, so no onRemovedPeer arrives for them; the
        // DISCONNECTED event comes later through onDisconnected.
        closePeers(null);
        roomName = null;
        signaling.disconnect();
    }

    public void join(String room) {
        // Set before the server answers so getRoomName reflects the request at once; onRoomJoined
        // sets it again on confirmation.
        roomName = room;
        signaling.joinRoom(room, 0);
    }

    public void leave(String room) {
        if (room == null) return;
        // Only calls whose room matches are closed; calls in other rooms keep running.
        closePeers(room);
        // Leaving a room other than the current one leaves roomName unchanged.
        if (room.equals(roomName)) roomName = null;
        signaling.leaveRoom(room);
    }

    public String getRoomName() {
        return roomName;
    }

    public String getUserId() {
        return signaling.getUserId();
    }

    /** Answers through onRoomMembers with the other members of the room. */
    public void getMembers(String room) {
        // Filters out this user; e.g. members A, B and self give a list of A and B. A null list
        // from signaling gives an empty list, still reported.
        ArrayList<Member> members = new ArrayList<>();
        List<com.cybenex.api2.Member> list = signaling.getRoomMembers(room);
        if (list != null) {
            // Loops over a copy, so the loop never walks signaling's own list while that list may
            // change.
            for (com.cybenex.api2.Member member : new ArrayList<>(list)) {
                if (!member.getPeerId().equals(signaling.getUserId())) members.add(new Member(member.getPeerId(), member.getName()));
            }
        }
        mainHandler.post(() -> listener.onRoomMembers(room, members));
    }

    public void call(String peerId, String room) {
        if (peerId == null || room == null) return;
        // The peer is registered before startAsCaller, so events from the new call already find
        // its entry in peers.
        Call call = signaling.createCall(peerId, room);
        addPeer(call);
        call.startAsCaller(true, null);
    }

    private void addPeer(Call call) {
        PeerStreamBase peer = new PeerStreamBase(signaling, call.getRemotePeer().getPeerId());
        peer.setOriginalCall(call);
        call.addListener(callListener);
        peers.put(call, peer);
        // The first call creates and announces the local peer before the remote one: the first
        // call gives onNewPeer(local) then onNewPeer(remote), a later call only onNewPeer(remote).
        if (localPeer == null) {
            localPeer = new PeerStreamBase(signaling, "local");
            localPeer.setMedia(signaling.getCallSession().getLocalVideoStream());
            listener.onNewPeer(localPeer);
        }
        listener.onNewPeer(peer);
    }

    private void removePeer(Call call) {
        // An unknown call returns at once, so a call that first fails and then closes is reported
        // only once.
        PeerStreamBase peer = peers.remove(call);
        if (peer == null) return;
        peer.close();
        // With the last remote peer gone, localPeer is forgotten without close or an onRemovedPeer
        // event; the next call creates a new one.
        if (peers.isEmpty()) localPeer = null;
        listener.onRemovedPeer(peer);
    }

    /** Closes the calls in the room (all calls for null) without reporting them. */
    private void closePeers(String room) {
        // A null room matches every call. Entries are removed through the iterator to avoid a
        // ConcurrentModificationException, and the peers are closed only after the loop.
        List<PeerStreamBase> closed = new ArrayList<>();
        for (Iterator<Map.Entry<Call, PeerStreamBase>> it = peers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Call, PeerStreamBase> entry = it.next();
            if (room == null || room.equals(entry.getKey().getRoom())) {
                closed.add(entry.getValue());
                it.remove();
            }
        }
        if (peers.isEmpty()) localPeer = null;
        for (PeerStreamBase peer : closed) peer.close();
    }

    private static Presence toPresence(String presence) {
        // Lower-casing makes "Busy" match "busy"; e.g. "2" gives AWAY and "idle" gives OFFLINE.
        switch (presence.toLowerCase()) {
            case "1": case "online": return Presence.ONLINE;
            case "2": case "away": return Presence.AWAY;
            case "3": case "busy": return Presence.BUSY;
            default: return Presence.OFFLINE;
        }
    }

    private final SignalingListener signalingListener = new SignalingListener() {
        @Override
        public void onConnectedAndAuthenticated() {
            wasConnected = true;
            listener.onConnectionEvent(Status.CONNECTED);
        }

        @Override
        public void onDisconnected() {
            // Every disconnect forgets the room. A drop before authentication gives onError then
            // DISCONNECTED; a drop after it gives only DISCONNECTED.
            roomName = null;
            if (!wasConnected) listener.onError(ErrorEvent.CONNECTION_ERROR);
            // Reset so the next connection attempt is judged on its own.
            wasConnected = false;
            listener.onConnectionEvent(Status.DISCONNECTED);
        }

        @Override
        public void onRoomJoined(String room, List<com.cybenex.api2.Member> members) {
            roomName = room;
            listener.onRoomJoined(room);
        }

        @Override
        public void onMemberJoin(String room, String pid, String name) {
            listener.onPeerJoinedRoom(room, pid, name);
        }

        @Override
        public void onMemberLeave(String room, String pid) {
            // Iterates over a copy of the keys because removePeer changes peers. Every call with
            // that peer in that room is removed before the quit is reported.
            for (Call call : new ArrayList<>(peers.keySet())) {
                if (call.getRoom().equals(room) && call.getRemotePeer().getPeerId().equals(pid)) removePeer(call);
            }
            listener.onPeerQuittedRoom(room, pid);
        }

        @Override
        public void onRoomQuitted(String room) {
            // Only the current room clears roomName; a quit of another room just passes through.
            if (room.equals(roomName)) roomName = null;
            listener.onRoomQuitted(room);
        }

        @Override
        public void onPresence(String peerId, String presence) {
            listener.onPresence(peerId, toPresence(presence));
        }

        @Override
        public void onReceiveCall(Call newCall) {
            // Incoming calls get the same peer handling as outgoing ones from call.
            addPeer(newCall);
        }

        @Override
        public void onIncomingRequest(String room, com.cybenex.api2.Member member, String event) {
            listener.onIncomingRequest(room, member.getPeerId(), member.getName(), event);
        }
    };

    private final SignalingCallListener callListener = new SignalingCallListener() {
        @Override
        public void onCallFailed(Call call) {
            // Both failure and close end in removePeer, which ignores a call it already removed.
            removePeer(call);
        }

        @Override
        public void onCallClosed(Call call) {
            removePeer(call);
        }

        @Override
        public void onMediaStream(Call call, org.webrtc.MediaStream mediaStream) {
            PeerStreamBase peer = peers.get(call);
            // Events for a call no longer in peers are dropped.
            if (peer != null) peer.setMedia(mediaStream);
        }

        @Override
        public void onMediaStreamClosed(Call call, org.webrtc.MediaStream mediaStream) {
            PeerStreamBase peer = peers.get(call);
            if (peer != null) peer.setMedia(null);
        }

        @Override
        public void onDataChannel(Call call, DataChannel dataChannel) {
            PeerStreamBase peer = peers.get(call);
            // The channel's own label names the data stream on the peer.
            if (peer != null) peer.createDataStreamBase(dataChannel.label(), dataChannel);
        }
    };
}
