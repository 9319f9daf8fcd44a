// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.media;

public final class MasterVolume {
    private static volatile float level = 1.0f;

    private MasterVolume() {}

    public static void setLevel(float level) {
        MasterVolume.level = level;
    }
}
