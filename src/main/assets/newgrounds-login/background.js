// Swiff Newgrounds login (background script of newgrounds-login@pelnoria.io): on each
// {type: "getCookies"} from the app's port "newgrounds", sends the newgrounds.com cookies back as
// one "name=value; name2=value2" string in {type: "cookies", value}.
(function () {
  const port = browser.runtime.connectNative('newgrounds');
  port.onMessage.addListener(function (message) {
    if (!message || message.type !== 'getCookies') return;
    browser.cookies.getAll({ domain: 'newgrounds.com' }).then(function (cookies) {
      const value = cookies.map(function (c) { return c.name + '=' + c.value; }).join('; ');
      port.postMessage({ type: 'cookies', value: value });
    }).catch(function () {
      port.postMessage({ type: 'cookies', value: '' });
    });
  });
})();
