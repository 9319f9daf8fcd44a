// Stand-in for WebRTC's org.webrtc.DataChannel (the native WebRTC engine can't load on this host):
// a channel with no engine behind it; it never opens and sends nothing.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
  public static class Init {
    public boolean ordered = true;
    public int maxRetransmitTimeMs = -1;
    public int maxRetransmits = -1;
    public boolean negotiated;
    public int id = -1;

    public Init() {}
  }

  public static class Buffer {
    public final ByteBuffer data;
    public final boolean binary;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
      this.binary = binary;
    }
  }

  public interface Observer {
    void onBufferedAmountChange(long previousAmount);

    void onStateChange();

    void onMessage(Buffer buffer);
  }

  public enum State {
    OPEN
  }

  DataChannel() {}

  public void registerObserver(Observer observer) {}

  public void unregisterObserver() {}

  public State state() {
    return null;
  }

  public long bufferedAmount() {
    return 0;
  }

  public boolean send(Buffer buffer) {
    return false;
  }

  public void close() {}

  public void dispose() {}
}
