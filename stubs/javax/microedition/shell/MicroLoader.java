// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.shell;

import android.content.Context;

import java.util.LinkedHashMap;

public class MicroLoader {
    private final Context context;
    private final String path;

    public MicroLoader(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** False: without the emulator no MIDlet configuration can be loaded. */
    public boolean init() { return false; }

    public void applyConfiguration() {}

    public LinkedHashMap<String, String> loadMIDletList() { return new LinkedHashMap<>(); }
}
