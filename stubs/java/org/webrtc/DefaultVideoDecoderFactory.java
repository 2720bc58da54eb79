// Stands for Android WebRTC's org.webrtc.DefaultVideoDecoderFactory (plain Java; no codecs here).
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
