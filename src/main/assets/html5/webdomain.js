// Swiff page bridge: the page's domain and platform actions. Injected by WebViewPlayerRuntime and
// loaded as a content script by the GeckoView extension; safe to run twice in one document.
(function () {
  if (window.__swiffDomainInstalled) return;
  window.__swiffDomainInstalled = true;
  // The host the document was served from, before any proxying.
  window.__swiffDomain = location.hostname;
  // Platform actions ("back", "menu", ...) reach the page as a swiff-platform-action event.
  window.swiffPlatformAction = function (action) {
    window.dispatchEvent(new CustomEvent('swiff-platform-action', { detail: String(action) }));
    for (const frame of document.querySelectorAll('iframe')) {
      try { frame.contentWindow.swiffPlatformAction && frame.contentWindow.swiffPlatformAction(action); } catch (e) {}
    }
  };
  // Reports the size of the document's content to the app.
  const report = function () {
    const bridge = window.InputBridge;
    if (!bridge || !bridge.setContentSize) return;
    const root = document.documentElement;
    if (root) bridge.setContentSize(root.scrollWidth | 0, root.scrollHeight | 0);
  };
  window.addEventListener('load', report);
  window.addEventListener('resize', report);
})();
