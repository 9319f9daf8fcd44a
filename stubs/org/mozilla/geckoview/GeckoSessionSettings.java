// Stand-in for GeckoView's org.mozilla.geckoview.GeckoSessionSettings (browser engine not available
// here). The builder accepts the settings and keeps none of them.
package org.mozilla.geckoview;

public class GeckoSessionSettings {
  public static final int VIEWPORT_MODE_MOBILE = 0;
  public static final int VIEWPORT_MODE_DESKTOP = 1;

  GeckoSessionSettings() {}

  public static class Builder {
    public Builder allowJavascript(boolean flag) {
      return this;
    }

    public Builder suspendMediaWhenInactive(boolean flag) {
      return this;
    }

    public Builder userAgentOverride(String agent) {
      return this;
    }

    public Builder viewportMode(int mode) {
      return this;
    }

    public GeckoSessionSettings build() {
      return new GeckoSessionSettings();
    }
  }
}
