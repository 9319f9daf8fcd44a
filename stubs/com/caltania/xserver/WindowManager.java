// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import java.util.ArrayList;
import java.util.List;

public class WindowManager {
    public enum FocusRevertTo { POINTER_ROOT }

    public interface OnWindowModificationListener {
        default void onMapWindow(Window window) {}

        default void onUnmapWindow(Window window) {}

        default void onUpdateWindowContent(Window window) {}

        default void onUpdateWindowGeometry(Window window, boolean resized) {}

        default void onUpdateWindowAttributes(Window window, Bitmask mask) {}
    }

    private final Window rootWindow;
    private final List<OnWindowModificationListener> listeners = new ArrayList<>();
    private Window focusedWindow;

    public WindowManager(ScreenInfo screenInfo) {
        rootWindow = new Window(0, null, 0, 0, screenInfo.width, screenInfo.height);
        focusedWindow = rootWindow;
    }

    public Window getRootWindow() { return rootWindow; }

    public Window getFocusedWindow() { return focusedWindow; }

    public void setFocus(Window focus, FocusRevertTo revertTo) {
        focusedWindow = focus;
    }

    public void addOnWindowModificationListener(OnWindowModificationListener listener) {
        listeners.add(listener);
    }
}
