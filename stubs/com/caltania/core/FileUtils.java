// Stand-in for the caltania X server's core file utility (outside host program, not available): only the
// members the app calls. These few file operations are done for real with the platform's own calls.
package com.caltania.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {}

    /** Creates a symbolic link at linkPath pointing to target; a failure is ignored. */
    public static void symlink(String target, String linkPath) {
        try {
            Os.symlink(target, linkPath);
        } catch (ErrnoException ignored) {
        }
    }

    public static void symlink(File target, File link) {
        symlink(target.getAbsolutePath(), link.getAbsolutePath());
    }

    /** Deletes file, or a directory with its contents; symbolic links are removed, not followed. */
    public static boolean delete(File file) {
        if (file == null) return false;
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) delete(child);
            }
        }
        return file.delete();
    }

    public static void chmod(File file, int mode) {
        try {
            Os.chmod(file.getAbsolutePath(), mode);
        } catch (ErrnoException ignored) {
        }
    }
}
