// Stand-in for WebRTC's org.webrtc.EglBase (the native WebRTC engine can't load on this host).
// create() returns an EGL holder without a real EGL context; release does nothing.
package org.webrtc;

public interface EglBase {
  interface Context {}

  static EglBase create() {
    Context context = new Context() {};
    return new EglBase() {
      @Override
      public Context getEglBaseContext() {
        return context;
      }

      @Override
      public void release() {}
    };
  }

  Context getEglBaseContext();

  void release();
}
