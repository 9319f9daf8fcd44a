// Stand-in for GeckoView's org.mozilla.geckoview.GeckoRuntime (browser engine not available here).
// create() gives a runtime without an engine: its controllers report every request as failed
// (UnsupportedOperationException through the GeckoResult), and the callers' error paths decide.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
  private final WebExtensionController webExtensionController = new WebExtensionController();
  private final StorageController storageController = new StorageController();

  GeckoRuntime() {}

  public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
    return new GeckoRuntime();
  }

  public WebExtensionController getWebExtensionController() {
    return webExtensionController;
  }

  public StorageController getStorageController() {
    return storageController;
  }
}
