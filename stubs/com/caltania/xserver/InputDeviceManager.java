// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

public class InputDeviceManager {
    public Window getPointWindow() { return null; }
}
