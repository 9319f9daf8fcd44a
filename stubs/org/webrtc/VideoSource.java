// Stand-in for WebRTC's org.webrtc.VideoSource (the native WebRTC engine can't load on this host):
// a source with no engine behind it; frames handed to its observer go nowhere.
package org.webrtc;

public class VideoSource {
  private final CapturerObserver capturerObserver =
      new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {}

        @Override
        public void onFrameCaptured(VideoFrame frame) {}
      };

  VideoSource() {}

  public void adaptOutputFormat(int width, int height, int fps) {}

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public void dispose() {}
}
