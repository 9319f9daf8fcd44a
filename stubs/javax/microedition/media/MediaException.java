// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.media;

public class MediaException extends Exception {
    public MediaException() {}

    public MediaException(String message) {
        super(message);
    }
}
