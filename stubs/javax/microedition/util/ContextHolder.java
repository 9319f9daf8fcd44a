// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.util;

import android.app.Activity;

import javax.microedition.lcdui.keyboard.VirtualKeyboard;
import javax.microedition.shell.MicroHost;

public final class ContextHolder {
    private ContextHolder() {}

    public static void setHost(MicroHost host) {}

    public static void setCurrentActivity(Activity activity) {}

    /** No on-screen keyboard is present. */
    public static VirtualKeyboard getVk() { return null; }
}
