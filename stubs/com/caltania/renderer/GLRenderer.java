// Stand-in for the caltania X server renderer (outside host program, not available): only the members the app calls.
package com.caltania.renderer;

import com.caltania.widget.XServerView;
import com.caltania.xserver.Window;
import com.caltania.xserver.XServer;

public class GLRenderer {
    private final XServerView view;
    private final XServer xServer;
    private final ViewTransformation viewTransformation = new ViewTransformation();
    private boolean cursorVisible = true;
    private boolean stretchResolution;
    private Window fullscreenWindow;

    public GLRenderer(XServerView view, XServer xServer) {
        this.view = view;
        this.xServer = xServer;
    }

    public ViewTransformation getViewTransformation() { return viewTransformation; }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public void setStretchResolution(boolean stretchResolution) {
        this.stretchResolution = stretchResolution;
    }

    public void setFullscreenWindow(Window fullscreenWindow) {
        this.fullscreenWindow = fullscreenWindow;
    }
}
