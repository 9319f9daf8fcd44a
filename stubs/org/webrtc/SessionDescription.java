// Stand-in for WebRTC's org.webrtc.SessionDescription (the native WebRTC engine can't load on this
// host): an SDP text with its type.
package org.webrtc;

public class SessionDescription {
  public enum Type {
    OFFER,
    ANSWER
  }

  public final Type type;
  public final String description;

  public SessionDescription(Type type, String description) {
    this.type = type;
    this.description = description;
  }
}
