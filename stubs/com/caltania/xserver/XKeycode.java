// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

public enum XKeycode {
    KEY_CTRL_L(37);

    public final byte id;

    XKeycode(int id) {
        this.id = (byte) id;
    }
}
