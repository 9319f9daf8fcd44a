// Stand-in for WebRTC's org.webrtc.VideoSink (the native WebRTC engine can't load on this host).
package org.webrtc;

public interface VideoSink {
  void onFrame(VideoFrame frame);
}
