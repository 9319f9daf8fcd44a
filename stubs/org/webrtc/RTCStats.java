// Stand-in for WebRTC's org.webrtc.RTCStats (the native WebRTC engine can't load on this host).
package org.webrtc;

import java.util.Map;

public class RTCStats {
  private final String type;
  private final Map<String, Object> members;

  RTCStats(String type, Map<String, Object> members) {
    this.type = type;
    this.members = members;
  }

  public String getType() {
    return type;
  }

  public Map<String, Object> getMembers() {
    return members;
  }
}
