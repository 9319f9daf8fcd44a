// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

public class Bitmask {
    private int bits;

    public boolean isSet(int flag) { return (bits & flag) != 0; }
}
