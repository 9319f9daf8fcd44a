// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import android.view.KeyEvent;

public class Keyboard {
    private final Bitmask modifiersMask = new Bitmask();

    public static int getModifierFlag(byte keycode) { return 0; }

    public Bitmask getModifiersMask() { return modifiersMask; }

    public boolean onKeyEvent(KeyEvent event) { return false; }
}
