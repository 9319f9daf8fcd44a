// Stand-in for GeckoView's org.mozilla.geckoview.WebExtensionController (browser engine not
// available here): no extension can be installed, so every request fails.
package org.mozilla.geckoview;

public class WebExtensionController {
  WebExtensionController() {}

  public GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
    return new GeckoResult<>(
        null, new UnsupportedOperationException("GeckoView engine is not available"));
  }
}
