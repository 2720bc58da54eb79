// Stands for Android WebRTC's org.webrtc.DefaultVideoEncoderFactory (plain Java; no codecs here).
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}
}
