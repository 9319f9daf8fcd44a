// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.shell;

public final class MidletThread {
    private MidletThread() {}

    public static void create(MicroLoader microLoader, String mainClass) {}

    public static void resumeApp() {}

    public static void pauseApp() {}

    public static void destroyApp() {}
}
