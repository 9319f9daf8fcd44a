/*
 * Creates and checks per-MIDlet profiles stored under the configs directory in a subdirectory
 * named by midletDir. write fills a ProfileModel with the given size, fps limit and key layout, a
 * black background, and keyboard and touch input turned off, then saves it. exists reports whether
 * a profile loads from that same path.
 */
package ru.lorbetia.j2meloader.config;

import android.util.Log;

import java.io.File;

public final class MidletConfig {

    private static final String TAG = "J2ME";

    private MidletConfig() {
    }

    public static void write(String midletDir, int width, int height, int fps, int keyboardLayout) {
        File dir = new File(Config.getConfigsDir(), midletDir);
        // Gives up after logging an error when the directory is missing and cannot be created, so
        // nothing is saved.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "Could not create the MIDlet config directory " + dir);
            return;
        }
        ProfileModel m = new ProfileModel(dir);
        m.screenBackgroundColor = 0x000000;
        m.screenWidth = width;
        m.screenHeight = height;
        m.fpsLimit = fps;
        m.keyCodesLayout = keyboardLayout;
        m.showKeyboard = false;
        m.touchInput = false;
        ProfilesManager.updateSystemProperties(m);
        boolean saved = ProfilesManager.saveConfig(m);
        Log.d(TAG, "MIDlet config written dir=" + dir + " size=" + width + "x" + height
                + " fps=" + fps + " saved=" + saved);
    }

    public static boolean exists(String midletDir) {
        return ProfilesManager.loadConfig(new File(Config.getConfigsDir(), midletDir)) != null;
    }
}
