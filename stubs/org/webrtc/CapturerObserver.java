// Stand-in for WebRTC's org.webrtc.CapturerObserver (the native WebRTC engine can't load on this
// host).
package org.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);

  void onFrameCaptured(VideoFrame frame);
}
