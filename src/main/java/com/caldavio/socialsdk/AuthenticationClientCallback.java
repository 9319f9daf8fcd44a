package com.caldavio.socialsdk;

/**
 * Receives the result of an authorization request and forwards it to native code.
 */
public class AuthenticationClientCallback {
  /**
   * ptr is kept as the context handed back to native code on every call.
   */
  public AuthenticationClientCallback(long ptr) {
    nativeContext = ptr;
  }

  /**
   * This function is invoked once the authorization flow completes.
   *
   * @param code The authorization code
   * @param codeVerifier The PKCE code verifier used for the request
   * @param redirectUri The redirect URI used for this authorization request
   */
  public void onAuthorizationComplete(String code, String codeVerifier, String redirectUri) {
    onAuthorizationComplete(nativeContext, code, codeVerifier, redirectUri);
  }

  private native void onAuthorizationComplete(
      long nativeContext, String code, String codeVerifier, String redirectUri);
  public native void nativeFinalize(long nativeContext);
  private long nativeContext;

  @Override
  public void finalize() {
    nativeFinalize(nativeContext);
  }
}
