// Stand-in for WebRTC's org.webrtc.RtpParameters (the native WebRTC engine can't load on this
// host).
package org.webrtc;

import java.util.List;

public class RtpParameters {
  public enum DegradationPreference {
    MAINTAIN_FRAMERATE
  }

  public static class Encoding {
    public Integer maxBitrateBps;
    public Integer maxFramerate;

    Encoding() {}
  }

  public DegradationPreference degradationPreference;
  public final List<Encoding> encodings;

  RtpParameters(List<Encoding> encodings) {
    this.encodings = encodings;
  }
}
