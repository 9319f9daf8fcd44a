// Stand-in for WebRTC's org.webrtc.audio.JavaAudioDeviceModule (the native WebRTC engine can't load
// on this host). The module records and plays nothing.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
  JavaAudioDeviceModule() {}

  public static Builder builder(Context context) {
    return new Builder();
  }

  public static class Builder {
    Builder() {}

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule();
    }
  }
}
