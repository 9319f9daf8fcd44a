// Swiff page bridge: gamepad support. Injected by WebViewPlayerRuntime (then
// window.__swiffInstallWebGamepad() is called) and loaded by the GeckoView extension.
(function () {
  if (window.__swiffInstallWebGamepad) return;
  window.__swiffInstallWebGamepad = function () {
    if (window.__swiffGamepadInstalled) return;
    window.__swiffGamepadInstalled = true;
    // Pages that probe for the Gamepad API get an empty list when the engine has none; gamepad
    // buttons reach the page as keyboard events from the app's gamepad layout.
    if (!navigator.getGamepads) {
      try { Object.defineProperty(navigator, 'getGamepads', { configurable: true, value: function () { return []; } }); } catch (e) {}
    }
  };
})();
