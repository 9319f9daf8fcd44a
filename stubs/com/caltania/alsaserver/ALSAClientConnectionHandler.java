// Stand-in for the caltania ALSA audio server for the Wine guest (outside host program, not available): only the members the app calls.
package com.caltania.alsaserver;

import com.caltania.xconnector.ConnectionHandler;

public class ALSAClientConnectionHandler implements ConnectionHandler {
    private float volume = 1.0f;
    private boolean paused;

    public ALSAClientConnectionHandler() {}

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
