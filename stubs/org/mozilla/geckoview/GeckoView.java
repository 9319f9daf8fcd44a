// Stand-in for GeckoView's org.mozilla.geckoview.GeckoView (browser engine not available here):
// an empty FrameLayout that only remembers the session set on it.
package org.mozilla.geckoview;

import android.content.Context;
import android.widget.FrameLayout;

public class GeckoView extends FrameLayout {
  private GeckoSession session;

  public GeckoView(Context context) {
    super(context);
  }

  public void setSession(GeckoSession session) {
    this.session = session;
  }

  public GeckoSession releaseSession() {
    GeckoSession released = session;
    session = null;
    return released;
  }
}
