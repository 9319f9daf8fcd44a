// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui;

import android.graphics.Rect;

public abstract class Canvas extends Displayable {
    private static int screenGravity;

    protected Canvas() {}

    public static void setScreenGravity(int gravity) {
        screenGravity = gravity;
    }

    /** The screen area the MIDlet draws into; empty while nothing is shown. */
    public static Rect contentBounds() { return new Rect(); }

    protected abstract void paint(Graphics g);

    protected void showNotify() {}

    protected void hideNotify() {}

    public void updateSize() {}

    public void showCommandsMenu() {}

    public void postKeyPressed(int keyCode) {}

    public void postKeyRepeated(int keyCode) {}

    public void postKeyReleased(int keyCode) {}
}
