// Stand-in for WebRTC's org.webrtc.RtpSender (the native WebRTC engine can't load on this host);
// it sends nothing and has no parameters.
package org.webrtc;

public class RtpSender {
  RtpSender() {}

  public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
    return false;
  }

  public RtpParameters getParameters() {
    return null;
  }

  public boolean setParameters(RtpParameters parameters) {
    return false;
  }
}
