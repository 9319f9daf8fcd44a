// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.lorbetia.j2meloader.config;

import java.io.File;

public final class ProfilesManager {
    private ProfilesManager() {}

    public static void updateSystemProperties(ProfileModel model) {}

    /** False: nothing is saved without the emulator. */
    public static boolean saveConfig(ProfileModel model) { return false; }

    /** Null: no config can be loaded without the emulator. */
    public static ProfileModel loadConfig(File dir) { return null; }
}
