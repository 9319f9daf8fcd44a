// Stand-in for WebRTC's org.webrtc.MediaStreamTrack (the native WebRTC engine can't load on this
// host).
package org.webrtc;

public class MediaStreamTrack {
  MediaStreamTrack() {}

  public void dispose() {}
}
