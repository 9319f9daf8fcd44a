// Stand-in for GeckoView's org.mozilla.geckoview.WebExtension with its messaging types (browser
// engine not available here). No extension page exists, so no message or port ever arrives;
// delegates are accepted and ports send nothing.
package org.mozilla.geckoview;

import org.json.JSONObject;

public class WebExtension {
  WebExtension() {}

  public void setMessageDelegate(MessageDelegate messageDelegate, String nativeApp) {}

  public interface MessageDelegate {
    default GeckoResult<Object> onMessage(String nativeApp, Object message, MessageSender sender) {
      return null;
    }

    default void onConnect(Port port) {}
  }

  public interface PortDelegate {
    default void onPortMessage(Object message, Port port) {}

    default void onDisconnect(Port port) {}
  }

  public static class MessageSender {
    public final GeckoSession session;
    private final boolean topLevel;

    MessageSender(GeckoSession session, boolean topLevel) {
      this.session = session;
      this.topLevel = topLevel;
    }

    public boolean isTopLevel() {
      return topLevel;
    }
  }

  public static class Port {
    public final MessageSender sender;

    Port(MessageSender sender) {
      this.sender = sender;
    }

    public void postMessage(JSONObject message) {}

    public void setDelegate(PortDelegate delegate) {}

    public void disconnect() {}
  }

  public static class SessionController {
    SessionController() {}

    public void setMessageDelegate(
        WebExtension extension, MessageDelegate delegate, String nativeApp) {}
  }
}
