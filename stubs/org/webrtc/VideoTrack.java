// Stand-in for WebRTC's org.webrtc.VideoTrack (the native WebRTC engine can't load on this host);
// sinks added to it receive no frames.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
  VideoTrack() {}

  public void addSink(VideoSink sink) {}

  public void removeSink(VideoSink sink) {}
}
