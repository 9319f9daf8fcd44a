// Stand-in for the caltania SysV shared-memory server (outside host program, native, not available): only the members the app calls.
package com.caltania.sysvshm;

import com.caltania.xconnector.RequestHandler;

public class SysVSHMRequestHandler implements RequestHandler {
    public SysVSHMRequestHandler() {}
}
