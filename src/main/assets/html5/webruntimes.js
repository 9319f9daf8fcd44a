// Swiff page bridge: injected runtimes for browsed pages. The app appends
// window.__swiffInstallWebRuntimes(config) with config {bridge, flash, shockwave, quality,
// renderer, resolution, stretch}: Flash and Shockwave embeds are replaced by the bundled players.
(function () {
  if (window.__swiffInstallWebRuntimes) return;
  window.__swiffInstallWebRuntimes = function (config) {
    if (!config || !config.bridge || window.__swiffRuntimesInstalled) return;
    window.__swiffRuntimesInstalled = true;
    const source = function (element) {
      if (element.tagName === 'EMBED') return element.getAttribute('src') || '';
      const param = element.querySelector('param[name="movie" i], param[name="src" i]');
      return element.getAttribute('data') || (param && param.getAttribute('value')) || '';
    };
    const replace = function (element) {
      if (element.dataset.swiffReplaced) return;
      const url = source(element);
      if (!url) return;
      const absolute = new URL(url, location.href).href;
      const shockwave = /\.(dcr|dir|dxr)(\?|#|$)/i.test(absolute);
      let player;
      if (shockwave && config.shockwave) {
        player = config.bridge + '/assets/' + config.shockwave + '/player.html?movie=' + encodeURIComponent(absolute);
      } else if (!shockwave && config.flash) {
        player = config.bridge + '/assets/' + config.flash + '/player.html?swf=' + encodeURIComponent(absolute) +
          '&quality=' + encodeURIComponent(config.quality || 'high') + '&renderer=' + encodeURIComponent(config.renderer || '') +
          '&resolution=' + encodeURIComponent(config.resolution || 'auto') + '&stretch=' + !!config.stretch +
          '&baseUrl=' + encodeURIComponent(new URL('.', absolute).href) + '&pageUrl=' + encodeURIComponent(location.href);
      } else {
        return;
      }
      const frame = document.createElement('iframe');
      frame.dataset.swiffReplaced = 'true';
      frame.src = player;
      frame.width = element.getAttribute('width') || '100%';
      frame.height = element.getAttribute('height') || '100%';
      frame.style.border = '0';
      frame.setAttribute('allow', 'autoplay; fullscreen');
      element.replaceWith(frame);
    };
    const scan = function () {
      for (const element of document.querySelectorAll('object, embed')) replace(element);
    };
    scan();
    new MutationObserver(scan).observe(document.documentElement, { childList: true, subtree: true });
  };
})();
