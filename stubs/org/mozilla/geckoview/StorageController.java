// Stand-in for GeckoView's org.mozilla.geckoview.StorageController (browser engine not available
// here): no engine storage exists to clear, so every request fails.
package org.mozilla.geckoview;

public class StorageController {
  StorageController() {}

  public GeckoResult<Void> clearDataFromHost(String host, long flags) {
    return new GeckoResult<>(
        null, new UnsupportedOperationException("GeckoView engine is not available"));
  }
}
