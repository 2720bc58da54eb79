// Stands for Android WebRTC's org.webrtc.PeerConnection: offer/answer are written and recorded, and once both
// are set the remote media named by the remote description arrives as a stream (one black 640x480 frame).
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PeerConnection {
    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE }

    public enum CandidateNetworkPolicy { ALL }

    public enum SignalingState { STABLE }

    public enum IceGatheringState { COMPLETE }

    public enum IceConnectionState { CONNECTED, FAILED, CLOSED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static int streamCount;

    private final Observer observer;
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Returns nothing, where the library's addTrack returns an RtpSender; a track added twice is
     * kept once and raises no error.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (!localTracks.contains(track)) localTracks.add(track);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        return channel;
    }

    /**
     * The observer is called at once on the caller's thread, where the library answers later from
     * its signaling thread; the SDP written here has no ICE, fingerprint or codec lines.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(constraints)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(constraints)));
    }

    /**
     * Like setRemoteDescription, this always succeeds without reading the SDP and never calls
     * onSignalingChange, whereas the library parses the description, may report onSetFailure and
     * reports each signaling state.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        if (sdp.type == SessionDescription.Type.ANSWER) negotiated();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        if (sdp.type == SessionDescription.Type.ANSWER) negotiated();
    }

    /**
     * The candidate is never read: any candidate is accepted until close, where the library parses
     * it and may refuse it.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed;
    }

    public void close() {
        if (closed) return;
        closed = true;
        for (DataChannel channel : dataChannels) channel.close();
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }

    /** An offer and its answer are both set: channels open, and the remote media arrives once. */
    private void negotiated() {
        if (closed || localDescription == null || remoteDescription == null) return;
        for (DataChannel channel : dataChannels) channel.open();
        String remote = remoteDescription.description == null ? "" : remoteDescription.description;
        if (remoteStream == null && (remote.contains("m=audio") || remote.contains("m=video"))) {
            remoteStream = new MediaStream("remote" + (++streamCount));
            if (remote.contains("m=audio")) remoteStream.addTrack(new AudioTrack("audio" + streamCount));
            if (remote.contains("m=video")) {
                VideoTrack track = new VideoTrack("video" + streamCount);
                remoteStream.addTrack(track);
                byte[] black = new byte[640 * 480 * 3 / 2];
                Arrays.fill(black, 640 * 480, black.length, (byte) 128);
                track.deliver(new VideoFrame(new NV21Buffer(black, 640, 480, null), 0, System.nanoTime()));
            }
            observer.onAddStream(remoteStream);
        }
        if (!connected) {
            connected = true;
            // The ICE state goes straight to CONNECTED with no candidates exchanged, skipping the
            // CHECKING state the library reports first.
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** One m-line for each kind of media sent or asked for, and one for data channels. */
    private String writeSdp(MediaConstraints constraints) {
        boolean audio = wants(constraints, "OfferToReceiveAudio");
        boolean video = wants(constraints, "OfferToReceiveVideo");
        for (MediaStreamTrack track : localTracks) {
            if (track instanceof VideoTrack) video = true;
            else audio = true;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(hashCode()).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (audio) sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
        if (video) sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
        if (!dataChannels.isEmpty()) sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
        return sdp.toString();
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints == null) return false;
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().equals(key)) return "true".equals(pair.getValue());
        }
        return false;
    }
}
