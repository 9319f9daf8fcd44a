// Swiff page bridge: pause, resume, volume and audio capture. Injected by WebViewPlayerRuntime and
// loaded as a content script by the GeckoView extension; safe to run twice in one document.
(function () {
  if (window.__swiffPauseInstalled) return;
  window.__swiffPauseInstalled = true;
  const paused = new WeakSet();
  const post = function (message) {
    for (const frame of document.querySelectorAll('iframe')) {
      try { frame.contentWindow.postMessage(message, '*'); } catch (e) {}
    }
  };
  // Pauses or resumes the page's media and tells every frame (GamePagePreloads listens).
  window.__swiffPauseContent = function (value) {
    const pause = !!value;
    for (const media of document.querySelectorAll('audio,video')) {
      if (pause && !media.paused) { paused.add(media); media.pause(); }
      else if (!pause && paused.has(media)) { paused.delete(media); media.play().catch(function () {}); }
    }
    post({ type: 'swiff-pause', value: pause });
  };
  window.swiffSetPaused = window.__swiffPauseContent;
  window.swiffSetVolume = function (volume) {
    const value = Math.max(0, Math.min(1, Number(volume) || 0));
    for (const media of document.querySelectorAll('audio,video')) media.volume = value;
    post({ type: 'swiff-volume', value: value });
  };
  // Audio capture for remote play is done by the runtime server; the page only records the flag.
  window.swiffCaptureAudio = function (enabled) { window.__swiffCapturingAudio = !!enabled; };
})();
