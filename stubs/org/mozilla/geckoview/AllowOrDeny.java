// Stand-in for GeckoView's org.mozilla.geckoview.AllowOrDeny (browser engine not available here).
package org.mozilla.geckoview;

public enum AllowOrDeny {
  ALLOW,
  DENY
}
