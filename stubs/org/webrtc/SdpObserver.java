// Stand-in for WebRTC's org.webrtc.SdpObserver (the native WebRTC engine can't load on this host).
package org.webrtc;

public interface SdpObserver {
  void onCreateSuccess(SessionDescription sdp);

  void onSetSuccess();

  void onCreateFailure(String error);

  void onSetFailure(String error);
}
