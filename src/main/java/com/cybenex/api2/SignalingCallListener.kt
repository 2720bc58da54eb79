/*
 * Gives empty default callbacks for one call's lifecycle: connected, failed, closed, and media
 * streams or data channels opening or closing, so subclasses override only what they need.
 */
package com.cybenex.api2

import org.webrtc.DataChannel
import org.webrtc.MediaStream

/**
 * Classes extending this class can monitor the call(s) status.
 */
abstract class SignalingCallListener {
    open fun onCallConnected(call: Call) {}

    open fun onCallFailed(call: Call) {}

    open fun onCallClosed(call: Call) {}

    open fun onMediaStream(call: Call, mediaStream: MediaStream) {}

    open fun onMediaStreamClosed(call: Call, mediaStream: MediaStream) {}

    open fun onDataChannel(call: Call, dataChannel: DataChannel) {}
}
