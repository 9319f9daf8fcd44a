// Stand-in for the caltania SysV shared-memory server (outside host program, native, not available): only the members the app calls.
package com.caltania.sysvshm;

public class SysVSharedMemory {
    public SysVSharedMemory() {}

    public void deleteAll() {}
}
