// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import com.caltania.xconnector.RequestHandler;

public class XClientRequestHandler implements RequestHandler {
    public XClientRequestHandler() {}
}
