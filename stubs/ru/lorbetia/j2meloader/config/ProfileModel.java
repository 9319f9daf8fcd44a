// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.lorbetia.j2meloader.config;

import java.io.File;

public class ProfileModel {
    public final File dir;
    public int screenBackgroundColor;
    public int screenWidth;
    public int screenHeight;
    public int fpsLimit;
    public int keyCodesLayout;
    public boolean showKeyboard;
    public boolean touchInput;

    public ProfileModel(File dir) {
        this.dir = dir;
    }
}
