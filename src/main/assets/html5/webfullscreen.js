// Swiff page bridge: "only game content". The app replaces the two quoted placeholders below with
// the site overrides (html5/site-overrides.json) and the focus options {stretch, alignment}.
(function () {
  if (window.__swiffFullscreenInstalled) return;
  window.__swiffFullscreenInstalled = true;
  const overrides = "__SWIFF_SITE_OVERRIDES__";
  const options = "__SWIFF_FOCUS_OPTIONS__";
  // A site override may name the game element by selector: {"example.com": {"selector": "#game"}}.
  const host = location.hostname.replace(/^www\./, '');
  const site = (overrides && (overrides[host] || overrides[location.hostname])) || {};
  const find = function () {
    if (site.selector) return document.querySelector(site.selector);
    let best = null;
    let bestArea = 0;
    for (const element of document.querySelectorAll('canvas, object, embed, iframe, video, ruffle-player, ruffle-object, ruffle-embed')) {
      const rect = element.getBoundingClientRect();
      const area = rect.width * rect.height;
      if (area > bestArea) { best = element; bestArea = area; }
    }
    return best;
  };
  const apply = function () {
    const element = find();
    if (!element || element.dataset.swiffFocused) return;
    element.dataset.swiffFocused = 'true';
    const stretch = !!(options && options.stretch);
    const alignment = (options && options.alignment) || 'center';
    const style = document.createElement('style');
    style.textContent = 'html,body{overflow:hidden!important;background:#000!important}';
    document.head.appendChild(style);
    Object.assign(element.style, {
      position: 'fixed', zIndex: '2147483646', margin: '0',
      top: '0', left: '0', width: '100vw', height: '100vh',
      objectFit: stretch ? 'fill' : 'contain',
      objectPosition: alignment.replace('_', ' '),
    });
  };
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', apply, { once: true });
  else apply();
  window.addEventListener('load', apply);
})();
