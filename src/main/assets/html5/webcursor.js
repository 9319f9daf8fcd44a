// Swiff page bridge: synthetic mouse input (window.swiffCursor) and cursor reports. Injected by
// WebViewPlayerRuntime and loaded as a content script by the GeckoView extension; safe to run twice.
(function () {
  if (window.swiffCursor) return;
  const target = function (x, y) { return document.elementFromPoint(x, y) || document.body || document.documentElement; };
  const fire = function (type, x, y, button, buttons) {
    const element = target(x, y);
    const init = { bubbles: true, cancelable: true, view: window, clientX: x, clientY: y, screenX: x, screenY: y, button: button, buttons: buttons };
    const pointerType = type === 'mousemove' ? 'pointermove' : type === 'mousedown' ? 'pointerdown' : 'pointerup';
    try { element.dispatchEvent(new PointerEvent(pointerType, Object.assign({ pointerId: 1, pointerType: 'mouse', isPrimary: true }, init))); } catch (e) {}
    element.dispatchEvent(new MouseEvent(type, init));
    if (type === 'mouseup' && button === 0) element.dispatchEvent(new MouseEvent('click', init));
    return element;
  };
  let lastCursor = '';
  const reportCursor = function (element) {
    const bridge = window.InputBridge;
    if (!bridge || !bridge.setCursorState || !element) return;
    const style = getComputedStyle(element).cursor || 'auto';
    if (style === lastCursor) return;
    lastCursor = style;
    bridge.setCursorState(style, style !== 'none');
  };
  window.swiffCursor = {
    move: function (x, y, button, buttons) { reportCursor(fire('mousemove', x, y, button, buttons)); },
    down: function (x, y, button, buttons) { fire('mousedown', x, y, button, buttons); },
    up: function (x, y, button, buttons) { fire('mouseup', x, y, button, buttons); },
    wheel: function (x, y, deltaY, deltaX) {
      target(x, y).dispatchEvent(new WheelEvent('wheel', { bubbles: true, cancelable: true, clientX: x, clientY: y, deltaX: deltaX, deltaY: deltaY, deltaMode: 0 }));
    },
  };
})();
