// Stand-in for WebRTC's org.webrtc.SurfaceViewRenderer (the native WebRTC engine can't load on this
// host): a plain SurfaceView that draws none of the frames it is given.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {}

  public void setScalingType(RendererCommon.ScalingType scalingType) {}

  public void setEnableHardwareScaler(boolean enabled) {}

  public void release() {}

  @Override
  public void onFrame(VideoFrame frame) {}
}
