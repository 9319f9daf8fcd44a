// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

public class ScreenInfo {
    public final short width;
    public final short height;

    public ScreenInfo(int width, int height) {
        this.width = (short) width;
        this.height = (short) height;
    }
}
