// Stand-in for WebRTC's org.webrtc.RTCStatsCollectorCallback (the native WebRTC engine can't load
// on this host).
package org.webrtc;

public interface RTCStatsCollectorCallback {
  void onStatsDelivered(RTCStatsReport report);
}
