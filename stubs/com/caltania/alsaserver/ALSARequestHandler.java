// Stand-in for the caltania ALSA audio server for the Wine guest (outside host program, not available): only the members the app calls.
package com.caltania.alsaserver;

import com.caltania.xconnector.RequestHandler;

public class ALSARequestHandler implements RequestHandler {
    public ALSARequestHandler() {}
}
