// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import com.caltania.renderer.GLRenderer;

public class XServer {
    public final ScreenInfo screenInfo;
    public final Keyboard keyboard = new Keyboard();
    public final Pointer pointer = new Pointer();
    public final WindowManager windowManager;
    public final InputDeviceManager inputDeviceManager = new InputDeviceManager();
    public final GrabManager grabManager = new GrabManager();
    private SHMSegmentManager shmSegmentManager;
    private GLRenderer renderer;

    public XServer(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        this.windowManager = new WindowManager(screenInfo);
    }

    public void setSHMSegmentManager(SHMSegmentManager shmSegmentManager) {
        this.shmSegmentManager = shmSegmentManager;
    }

    public void setRenderer(GLRenderer renderer) {
        this.renderer = renderer;
    }

    public void injectKeysym(byte keycode, int keysym) {}

    public void injectPointerMove(int x, int y) {}

    public void injectPointerMoveDelta(int dx, int dy) {}

    public void injectPointerButtonPress(Pointer.Button button) {}

    public void injectPointerButtonRelease(Pointer.Button button) {}
}
