// Stand-in for WebRTC's org.webrtc.SurfaceTextureHelper (the native WebRTC engine can't load on
// this host). Without an EGL context no helper can be made, so create() returns null, as the real
// one does when creation fails.
package org.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
  SurfaceTextureHelper() {}

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return null;
  }

  public void setTextureSize(int textureWidth, int textureHeight) {}

  public void startListening(VideoSink listener) {}

  public void stopListening() {}

  public void dispose() {}

  public SurfaceTexture getSurfaceTexture() {
    return null;
  }
}
