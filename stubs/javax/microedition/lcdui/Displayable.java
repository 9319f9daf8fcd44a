// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui;

import android.view.View;

public abstract class Displayable {
    public View getDisplayableView() { return null; }

    public void clearDisplayableView() {}

    public int getWidth() { return 0; }

    public int getHeight() { return 0; }
}
