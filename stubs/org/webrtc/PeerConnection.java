// Stand-in for WebRTC's org.webrtc.PeerConnection with its configuration types and Observer (the
// native WebRTC engine can't load on this host). The stand-in factory never creates one; its
// operations do nothing and call no observer back.
package org.webrtc;

import java.util.List;

/**
 * State enums hold fewer constants than WebRTC's: IceConnectionState lacks NEW and CHECKING, and
 * IceGatheringState and SignalingState have none.
 */
public class PeerConnection {
  public enum IceConnectionState {
    CONNECTED,
    COMPLETED,
    DISCONNECTED,
    FAILED,
    CLOSED
  }

  public enum IceGatheringState {}

  public enum SignalingState {}

  public enum SdpSemantics {
    UNIFIED_PLAN
  }

  public enum BundlePolicy {
    MAXBUNDLE
  }

  public enum RtcpMuxPolicy {
    REQUIRE
  }

  public enum ContinualGatheringPolicy {
    GATHER_CONTINUALLY
  }

  public enum KeyType {
    ECDSA
  }

  public static class IceServer {
    private final String uri;

    IceServer(String uri) {
      this.uri = uri;
    }

    public static Builder builder(String uri) {
      return new Builder(uri);
    }

    public static class Builder {
      private final String uri;

      Builder(String uri) {
        this.uri = uri;
      }

      /**
       * The username and password are dropped here; WebRTC's builder keeps both on the IceServer
       * it creates.
       */
      public Builder setUsername(String username) {
        return this;
      }

      public Builder setPassword(String password) {
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(uri);
      }
    }
  }

  public static class RTCConfiguration {
    private final List<IceServer> iceServers;
    public SdpSemantics sdpSemantics;
    public BundlePolicy bundlePolicy;
    public RtcpMuxPolicy rtcpMuxPolicy;
    public ContinualGatheringPolicy continualGatheringPolicy;
    public KeyType keyType;

    /**
     * The policy fields stay null here, whereas WebRTC's constructor gives each one a default.
     */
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

    void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

    void onTrack(RtpTransceiver transceiver);
  }

  PeerConnection() {}

  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    return null;
  }

  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    return null;
  }

  public void createOffer(SdpObserver observer, MediaConstraints constraints) {}

  public void createAnswer(SdpObserver observer, MediaConstraints constraints) {}

  public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {}

  public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {}

  public boolean addIceCandidate(IceCandidate candidate) {
    return false;
  }

  public boolean setBitrate(Integer min, Integer current, Integer max) {
    return false;
  }

  public void restartIce() {}

  public void getStats(RTCStatsCollectorCallback callback) {}

  public void dispose() {}
}
