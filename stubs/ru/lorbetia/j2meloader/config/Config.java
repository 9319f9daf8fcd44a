// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.lorbetia.j2meloader.config;

public final class Config {
    private Config() {}

    /** The converted-apps directory; null, since no emulator storage is set up. */
    public static String getAppDir() { return null; }

    /** The per-MIDlet configs directory; null, since no emulator storage is set up. */
    public static String getConfigsDir() { return null; }
}
