// Stand-in for WebRTC's org.webrtc.IceCandidate (the native WebRTC engine can't load on this host):
// the candidate's three fields.
package org.webrtc;

public class IceCandidate {
  public final String sdpMid;
  public final int sdpMLineIndex;
  public final String sdp;

  public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
    this.sdpMid = sdpMid;
    this.sdpMLineIndex = sdpMLineIndex;
    this.sdp = sdp;
  }
}
