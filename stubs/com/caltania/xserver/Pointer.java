// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

public class Pointer {
    public enum Button { BUTTON_LEFT, BUTTON_MIDDLE, BUTTON_RIGHT, BUTTON_SCROLL_UP, BUTTON_SCROLL_DOWN }

    public short getX() { return 0; }

    public short getY() { return 0; }

    public boolean isWarpedRecently() { return false; }
}
