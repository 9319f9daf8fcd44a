// Swiff page bridge: web storage saves for browsed pages. localStorage is restored from and synced
// to the app's Savedata bridge as {key: base64(value)}; window.__swiffWebStorageSync() flushes it.
(function () {
  if (window.__swiffWebStorageSync) return;
  const bridge = window.Savedata;
  const encode = function (text) { return btoa(unescape(encodeURIComponent(text))); };
  const decode = function (text) { return decodeURIComponent(escape(atob(text))); };
  let last = '';
  window.__swiffWebStorageSync = function () {
    if (!bridge || !bridge.sync) return;
    const values = {};
    try {
      for (let i = 0; i < localStorage.length; i++) {
        const key = localStorage.key(i);
        values[key] = encode(localStorage.getItem(key) || '');
      }
    } catch (e) { return; }
    const json = JSON.stringify(values);
    if (json === last) return;
    last = json;
    bridge.sync(json);
  };
  if (bridge && bridge.restore) {
    try {
      const saved = JSON.parse(bridge.restore() || '{}');
      for (const key of Object.keys(saved)) {
        if (localStorage.getItem(key) === null && saved[key]) localStorage.setItem(key, decode(saved[key]));
      }
    } catch (e) {}
  }
  document.addEventListener('visibilitychange', window.__swiffWebStorageSync);
  window.addEventListener('pagehide', window.__swiffWebStorageSync);
  setInterval(window.__swiffWebStorageSync, 5000);
})();
