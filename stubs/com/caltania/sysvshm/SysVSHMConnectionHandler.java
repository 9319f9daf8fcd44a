// Stand-in for the caltania SysV shared-memory server (outside host program, native, not available): only the members the app calls.
package com.caltania.sysvshm;

import com.caltania.xconnector.ConnectionHandler;

public class SysVSHMConnectionHandler implements ConnectionHandler {
    private final SysVSharedMemory sysVSharedMemory;

    public SysVSHMConnectionHandler(SysVSharedMemory sysVSharedMemory) {
        this.sysVSharedMemory = sysVSharedMemory;
    }
}
