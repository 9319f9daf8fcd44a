// Stand-in for GeckoView's org.mozilla.geckoview.GeckoRuntimeSettings (browser engine not available
// here). The builder accepts the settings and keeps none of them.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
  public static final int ALLOW_ALL = 0;

  GeckoRuntimeSettings() {}

  public static class Builder {
    public Builder javaScriptEnabled(boolean flag) {
      return this;
    }

    public Builder consoleOutput(boolean enabled) {
      return this;
    }

    public Builder allowInsecureConnections(int level) {
      return this;
    }

    public Builder configFilePath(String path) {
      return this;
    }

    public GeckoRuntimeSettings build() {
      return new GeckoRuntimeSettings();
    }
  }
}
