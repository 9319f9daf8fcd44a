// Swiff page bridge: focus, kickstart, keyboard events and overlays, forwarded into frames.
// Injected by WebViewPlayerRuntime and loaded as a content script by the GeckoView extension.
(function () {
  if (window.swiffFocusPlayer) return;
  const player = function () {
    return document.querySelector('[data-swiff-flash-player], ruffle-player, ruffle-object, ruffle-embed, canvas, object, embed, iframe');
  };
  const frames = function (call) {
    for (const frame of document.querySelectorAll('iframe')) {
      try { call(frame.contentWindow); } catch (e) {}
    }
  };
  window.swiffFocusPlayer = function () {
    const element = player();
    if (element && element.focus) { try { element.focus({ preventScroll: true }); } catch (e) {} }
    frames(function (w) { w.swiffFocusPlayer && w.swiffFocusPlayer(); });
  };
  // Some players only start after a user gesture: resume audio and click the player once.
  window.swiffKickstartPlayer = function () {
    const element = player();
    if (element) element.dispatchEvent(new MouseEvent('click', { bubbles: true, cancelable: true, view: window }));
    frames(function (w) { w.swiffKickstartPlayer && w.swiffKickstartPlayer(); });
  };
  // Keyboard events go to the focused element, and to the frame holding the focus.
  window.swiffDispatchKeyboardEvent = function (type, props) {
    const active = document.activeElement;
    if (active && active.tagName === 'IFRAME') {
      try {
        const w = active.contentWindow;
        if (w.swiffDispatchKeyboardEvent) return w.swiffDispatchKeyboardEvent(type, props);
      } catch (e) {}
    }
    const event = new KeyboardEvent(type, props);
    (active && active !== document.body ? active : window).dispatchEvent(event);
    return event;
  };
  window.swiffHideRuffleOverlays = function () {
    for (const element of document.querySelectorAll('ruffle-player, ruffle-object, ruffle-embed')) {
      const root = element.shadowRoot;
      if (!root) continue;
      for (const overlay of root.querySelectorAll('#play-button, #unmute-overlay, #splash-screen')) overlay.style.display = 'none';
    }
    frames(function (w) { w.swiffHideRuffleOverlays && w.swiffHideRuffleOverlays(); });
  };
  window.swiffTryFlushSavedata = window.swiffTryFlushSavedata || function () {
    frames(function (w) { w.swiffTryFlushSavedata && w.swiffTryFlushSavedata(); });
  };
})();
