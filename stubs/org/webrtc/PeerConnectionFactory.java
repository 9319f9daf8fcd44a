// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory (the native WebRTC engine can't load on
// this host). Without the engine it creates no peer connection, video track or capture: those
// factory methods return null, which the callers treat as a refusal; the video source it returns
// does nothing.
package org.webrtc;

import android.content.Context;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
  PeerConnectionFactory() {}

  public static void initialize(InitializationOptions options) {}

  public static Builder builder() {
    return new Builder();
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return new VideoSource();
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return null;
  }

  public PeerConnection createPeerConnection(
      PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
    return null;
  }

  public void dispose() {}

  public static class InitializationOptions {
    InitializationOptions() {}

    public static Builder builder(Context applicationContext) {
      return new Builder();
    }

    public static class Builder {
      Builder() {}

      public Builder setFieldTrials(String fieldTrials) {
        return this;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions();
      }
    }
  }

  public static class Builder {
    Builder() {}

    public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      return new PeerConnectionFactory();
    }
  }
}
