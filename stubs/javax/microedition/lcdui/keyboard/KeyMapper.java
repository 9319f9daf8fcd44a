// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui.keyboard;

import android.view.KeyEvent;

public class KeyMapper {
    private KeyMapper() {}

    /** The MIDP key code for an Android key; 0 when the key has no mapping. */
    public static int convertAndroidKeyCode(int keyCode, KeyEvent event) { return 0; }
}
