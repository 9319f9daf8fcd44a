// Stand-in for WebRTC's org.webrtc.RendererCommon (the native WebRTC engine can't load on this
// host).
package org.webrtc;

public class RendererCommon {
  public interface RendererEvents {}

  public enum ScalingType {
    SCALE_ASPECT_FIT
  }
}
