// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    private Manager() {}

    /** No media backend is present, so no player can be made. */
    public static Player createPlayer(InputStream stream, String type) throws IOException {
        throw new IOException("The J2ME media backend is not available");
    }
}
