// Swiff GeckoView glue (content script of the built-in extension html5@pelnoria.io). It connects
// to the app's port "runtime" (GeckoPlayerRuntime), injects the same bridge scripts the WebView
// player injects, and relays the page's cursor, console and savedata calls as port messages:
// {type: "cursor"|"console"|"sync"|"restore", value, id} answered by {type: "response", id, value}.
// The app sends {type: "config", value} on connect and {type: "evaluate", value: script}.
(function () {
  const port = browser.runtime.connectNative('runtime');
  const pending = new Map();
  let nextId = 1;
  let config = null;
  let injected = false;
  let restored = null;
  const request = function (type, value) {
    return new Promise(function (resolve) {
      const id = nextId++;
      pending.set(id, resolve);
      port.postMessage({ type: type, value: value === undefined ? '' : value, id: id });
    });
  };
  const run = function (source) {
    const script = document.createElement('script');
    script.textContent = source;
    (document.head || document.documentElement).appendChild(script);
    script.remove();
  };
  const load = function (name) {
    return fetch(browser.runtime.getURL(name)).then(function (r) { return r.text(); }).catch(function () { return ''; });
  };
  const inject = function () {
    if (injected || !config || restored === null) return;
    injected = true;
    // Page-side bridges, as WebView's addJavascriptInterface objects, posting back to this script.
    run('(function(){const send=(type,value)=>window.postMessage({__swiff:type,value:value},"*");' +
      'window.Savedata={restore:()=>' + JSON.stringify(restored) + ',sync:s=>send("sync",String(s))};' +
      'window.InputBridge={setCursorState:(s,v)=>send("cursor",{name:String(s),hidden:!v}),' +
      'setContentSize:()=>{},typeText:()=>{},sendKey:()=>{}};})();');
    const names = ['webdomain.js', 'webpause.js', 'webcursor.js', 'webframes.js'];
    if (config.gamepad) names.push('webgamepad.js');
    if (config.onlyGameContent) names.push('webfullscreen.js');
    if (config.injectedRuntimes && Object.keys(config.injectedRuntimes).length) names.push('webruntimes.js');
    names.push('webstorage.js');
    if (config.blockAds) names.push('adblock.js');
    Promise.all(names.map(load)).then(function (sources) {
      sources.forEach(function (source, index) {
        const name = names[index];
        if (name === 'webfullscreen.js') {
          source = source.replace('"__SWIFF_SITE_OVERRIDES__"', JSON.stringify(config.siteOverrides || {}))
            .replace('"__SWIFF_FOCUS_OPTIONS__"', JSON.stringify({ stretch: !!config.stretch, alignment: config.alignment || 'center' }));
        } else if (name === 'adblock.js') {
          source = source.replace('"__SWIFF_AD_RULES__"', JSON.stringify(config.adRules || {}));
        } else if (name === 'webgamepad.js') {
          source += 'window.__swiffInstallWebGamepad();';
        } else if (name === 'webruntimes.js') {
          source += 'window.__swiffInstallWebRuntimes(' + JSON.stringify(config.injectedRuntimes) + ');';
        }
        if (source) run(source);
      });
    });
  };
  port.onMessage.addListener(function (message) {
    if (!message) return;
    if (message.type === 'config') { config = message.value || {}; inject(); }
    else if (message.type === 'evaluate') run(String(message.value || ''));
    else if (message.type === 'response' && pending.has(message.id)) {
      pending.get(message.id)(message.value);
      pending.delete(message.id);
    }
  });
  request('restore').then(function (value) { restored = value || '{}'; inject(); });
  window.addEventListener('message', function (event) {
    const data = event.data;
    if (event.source !== window || !data || !data.__swiff) return;
    if (data.__swiff === 'sync') port.postMessage({ type: 'sync', value: data.value, id: 0 });
    else if (data.__swiff === 'cursor') port.postMessage({ type: 'cursor', value: data.value, id: 0 });
  });
  window.addEventListener('error', function (event) {
    port.postMessage({ type: 'console', value: { message: String(event.message), level: 'ERROR' }, id: 0 });
  });
})();
