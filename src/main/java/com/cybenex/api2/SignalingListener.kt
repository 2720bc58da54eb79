/*
 * Gives empty default callbacks for signaling events: authenticated connection, disconnection,
 * room join and quit, member join and leave, presence, incoming calls and requests, so subclasses
 * override only what they need.
 */
package com.cybenex.api2

abstract class SignalingListener {
    open fun onConnectedAndAuthenticated() {}

    open fun onDisconnected() {}

    open fun onRoomJoined(room: String, members: List<Member>) {}

    open fun onMemberJoin(room: String, pid: String, name: String) {}

    open fun onMemberLeave(room: String, pid: String) {}

    open fun onRoomQuitted(room: String) {}

    open fun onPresence(peerId: String, presence: String) {}

    open fun onReceiveCall(newCall: Call) {}

    open fun onIncomingRequest(room: String, member: Member, event: String) {}
}
