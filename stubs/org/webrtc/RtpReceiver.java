// Stand-in for WebRTC's org.webrtc.RtpReceiver (the native WebRTC engine can't load on this host);
// it receives no track.
package org.webrtc;

public class RtpReceiver {
  RtpReceiver() {}

  public MediaStreamTrack track() {
    return null;
  }
}
