// Stand-in for GeckoView's org.mozilla.geckoview.GeckoSession and its delegate interfaces (browser
// engine not available here). The session holds the delegates set on it; loading, focus and
// lifecycle calls do nothing, so no delegate is ever called back.
package org.mozilla.geckoview;

import java.util.List;

/**
 * Unlike GeckoView, which applies the constructor's settings and attaches the session to the
 * runtime given to open, this session drops both.
 */
public class GeckoSession {
  private ContentDelegate contentDelegate;
  private ProgressDelegate progressDelegate;
  private NavigationDelegate navigationDelegate;
  private PermissionDelegate permissionDelegate;
  private final WebExtension.SessionController webExtensionController =
      new WebExtension.SessionController();

  public GeckoSession(GeckoSessionSettings settings) {}

  public ContentDelegate getContentDelegate() {
    return contentDelegate;
  }

  public void setContentDelegate(ContentDelegate delegate) {
    contentDelegate = delegate;
  }

  public ProgressDelegate getProgressDelegate() {
    return progressDelegate;
  }

  public void setProgressDelegate(ProgressDelegate delegate) {
    progressDelegate = delegate;
  }

  public NavigationDelegate getNavigationDelegate() {
    return navigationDelegate;
  }

  public void setNavigationDelegate(NavigationDelegate delegate) {
    navigationDelegate = delegate;
  }

  public PermissionDelegate getPermissionDelegate() {
    return permissionDelegate;
  }

  public void setPermissionDelegate(PermissionDelegate delegate) {
    permissionDelegate = delegate;
  }

  public WebExtension.SessionController getWebExtensionController() {
    return webExtensionController;
  }

  public void open(GeckoRuntime runtime) {}

  public void loadUri(String uri) {}

  public void goBack() {}

  public void setFocused(boolean focused) {}

  public void setActive(boolean active) {}

  public void stop() {}

  public void close() {}

  public interface ContentDelegate {
    default void onTitleChange(GeckoSession session, String title) {}

    default void onCrash(GeckoSession session) {}

    default void onKill(GeckoSession session) {}
  }

  public interface ProgressDelegate {
    default void onPageStart(GeckoSession session, String url) {}

    default void onPageStop(GeckoSession session, boolean success) {}
  }

  public interface NavigationDelegate {
    default void onLocationChange(
        GeckoSession session,
        String url,
        List<PermissionDelegate.ContentPermission> perms,
        boolean hasUserGesture) {}

    default void onCanGoBack(GeckoSession session, boolean canGoBack) {}

    default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
      return null;
    }

    class LoadRequest {
      public final String uri;

      LoadRequest(String uri) {
        this.uri = uri;
      }
    }
  }

  public interface PermissionDelegate {
    default GeckoResult<Integer> onContentPermissionRequest(
        GeckoSession session, ContentPermission perm) {
      return null;
    }

    /**
     * GeckoView's default rejects the request through the callback; this default never calls it,
     * so a delegate that does not override it leaves the request unanswered.
     */
    default void onMediaPermissionRequest(
        GeckoSession session,
        String uri,
        MediaSource[] video,
        MediaSource[] audio,
        MediaCallback callback) {}

    class ContentPermission {
      public final int permission;

      ContentPermission(int permission) {
        this.permission = permission;
      }
    }

    class MediaSource {
      MediaSource() {}
    }

    interface MediaCallback {
      void reject();
    }
  }
}
