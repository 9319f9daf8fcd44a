// Swiff page bridge: cosmetic ad blocking. The app replaces the quoted placeholder below with
// {generic: [selectors], domains: {host: [selectors]}, unhide: {host: [selectors]}}.
(function () {
  if (window.__swiffAdBlockInstalled) return;
  window.__swiffAdBlockInstalled = true;
  const rules = "__SWIFF_AD_RULES__";
  if (!rules || typeof rules !== 'object') return;
  const host = location.hostname;
  const matches = function (map) {
    const out = [];
    for (const domain of Object.keys(map || {})) {
      if (host === domain || host.endsWith('.' + domain)) out.push.apply(out, map[domain]);
    }
    return out;
  };
  const unhide = new Set(matches(rules.unhide));
  const selectors = (rules.generic || []).concat(matches(rules.domains)).filter(function (s) { return !unhide.has(s); });
  if (!selectors.length) return;
  const style = document.createElement('style');
  style.textContent = selectors.map(function (s) { return s + '{display:none!important}'; }).join('\n');
  (document.head || document.documentElement).appendChild(style);
})();
