// Stand-in for WebRTC's org.webrtc.RtpTransceiver (the native WebRTC engine can't load on this
// host).
package org.webrtc;

public class RtpTransceiver {
  RtpTransceiver() {}

  public RtpReceiver getReceiver() {
    return null;
  }
}
