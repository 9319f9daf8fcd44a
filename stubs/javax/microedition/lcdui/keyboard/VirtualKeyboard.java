// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui.keyboard;

import javax.microedition.lcdui.overlay.Layer;
import javax.microedition.lcdui.overlay.OverlayView;

public class VirtualKeyboard implements Layer {
    private OverlayView view;

    public void setView(OverlayView view) {
        this.view = view;
    }
}
