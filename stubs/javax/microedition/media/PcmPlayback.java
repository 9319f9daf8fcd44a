// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.media;

public class PcmPlayback {
    public interface Listener {
        void onPcm(byte[] data, int offset, int count);
    }

    private static volatile Listener listener;

    private final String path;

    public PcmPlayback(String path) {
        this.path = path;
    }

    public static void setPcmListener(Listener pcmListener) {
        listener = pcmListener;
    }

    /** Audio is tapped while a PCM listener is set. */
    public static boolean isTapping() { return listener != null; }

    /** No decoder is present, so preparing never succeeds. */
    public boolean prepare() { return false; }

    public void setOnCompletion(Runnable onCompletion) {}

    public void setVolume(float leftVolume, float rightVolume) {}

    public void setLooping(boolean looping) {}

    public void seekTo(int msec) {}

    public int getCurrentPosition() { return 0; }

    public int getDuration() { return 0; }

    public void start() {}

    public void pause() {}

    public void release() {}
}
