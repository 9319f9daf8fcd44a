// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui;

import javax.microedition.lcdui.event.SimpleEvent;

public class ViewHandler {
    private ViewHandler() {}

    public static void postEvent(SimpleEvent event) {}
}
