// Stand-in for WebRTC's org.webrtc.MediaConstraints (the native WebRTC engine can't load on this
// host).
package org.webrtc;

public class MediaConstraints {
  public MediaConstraints() {}
}
