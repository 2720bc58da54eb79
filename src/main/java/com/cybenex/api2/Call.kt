/*
 * Declares a call with a remote peer in a room: audio, video and data-channel controls, listener
 * registration, starting as caller and closing.
 */
package com.cybenex.api2

interface Call {
    val remotePeer: Member
    val room: String
    fun openDataChannel(label: String)
    fun enableLocalAudio(enable: Boolean)
    fun enableLocalVideo(enable: Boolean)
    fun close()

    fun addListener(listener: SignalingCallListener)
    fun removeListener(listener: SignalingCallListener)
    fun startAsCaller(media:Boolean=true, data: String? = null)
}
