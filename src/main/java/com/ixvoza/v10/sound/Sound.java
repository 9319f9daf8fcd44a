/*
 * Turns raw audio bytes into a JSR-135 Player of content type audio/xmf, realized once in the
 * constructor, and hands that same Player to callers to start, stop or query.
 */
package com.ixvoza.v10.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {
  private Player player;
  
  public Sound(byte[] data) throws IOException {
    if (data == null) {
      // A null array fails fast with a NullPointerException.
      throw new NullPointerException("sound data is null!");
    }
    this.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/xmf");
    // A MediaException from realize is only printed, so the object is still built and getPlayer
    // returns a player left unrealized.
    try {
      this.player.realize();
    } catch (MediaException mediaException) {
      mediaException.printStackTrace();
    } 
  }
  
  public Player getPlayer() {
    return this.player;
  }
}
