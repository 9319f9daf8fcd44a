/*
 * Sets up a Canvas subclass for media playback with state codes NO_DATA, READY, PLAYING, PAUSED
 * and ERROR; as shown, the constructors and setMediaData keep nothing, every control and notify
 * method does nothing, and each query returns 0, so the player reads as empty and zero-sized.
 */
package com.ixvoza.v10.system.media;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MediaPlayer extends Canvas {
  /**
   * ERROR is 65536, bit 16 alone, well apart from the sequential codes 0 to 3.
   */
  public static final int ERROR = 65536;
  
  public static final int NO_DATA = 0;
  
  public static final int PAUSED = 3;
  
  public static final int PLAYING = 2;
  
  public static final int READY = 1;
  
  public MediaPlayer(byte[] data) {}
  
  public MediaPlayer(String location) throws IOException {}
  
  public int getHeight() {
    return 0;
  }
  
  public int getMediaHeight() {
    return 0;
  }
  
  public int getMediaWidth() {
    return 0;
  }
  
  /**
   * Returns 0, equal to NO_DATA, whatever data or calls came before.
   */
  public int getState() {
    return 0;
  }
  
  public int getWidth() {
    return 0;
  }
  
  public void hideNotify() {}
  
  public void paint(Graphics graphics) {}
  
  public void pause() {}
  
  public void play() {}
  
  public void play(boolean loop) {}
  
  public void resume() {}
  
  public void setContentPos(int x, int y) {}
  
  public void setMediaData(String location) throws IOException {}
  
  public void setMediaData(byte[] data) {}
  
  public void setMediaPlayerListener(MediaPlayerListener listener) {}
  
  public void showNotify() {}
  
  public void stop() {}
}
