// Stand-in for WebRTC's org.webrtc.RTCStatsReport (the native WebRTC engine can't load on this
// host).
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
  private final Map<String, RTCStats> statsMap;

  RTCStatsReport(Map<String, RTCStats> statsMap) {
    this.statsMap = statsMap;
  }

  public Map<String, RTCStats> getStatsMap() {
    return statsMap;
  }
}
