// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import com.caltania.sysvshm.SysVSharedMemory;

public class SHMSegmentManager {
    private final SysVSharedMemory sysVSharedMemory;

    public SHMSegmentManager(SysVSharedMemory sysVSharedMemory) {
        this.sysVSharedMemory = sysVSharedMemory;
    }
}
