/*
 * Runs an AppInstaller for a given JAR synchronously, blocking on RxJava Singles wrapped around
 * its loadInfo and install steps. Each public method builds its own fresh installer and
 * repository, so no state is shared between calls. install converts the MIDlet into a folder under
 * Config.getAppDir(). installedDir and name only load the descriptor, without installing.
 */
package ru.peldelin.j2me.installer;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import io.reactivex.Single;

import java.io.File;

import ru.lorbetia.j2meloader.appsdb.AppRepository;
import ru.lorbetia.j2meloader.config.Config;

public final class MidletInstaller {

    private static final String TAG = "J2ME";

    private MidletInstaller() {}

    public static File install(Application app, File jar) throws Exception {
        AppInstaller installer = new AppInstaller(jar.getAbsolutePath(), Uri.fromFile(jar), app, new AppRepository());
        try {
            // blockingGet blocks the calling thread until the step finishes and rethrows any error
            // it emits.
            int loadStatus = Single.create(installer::loadInfo).blockingGet();
            Log.d(TAG, "MIDlet info loaded status=" + loadStatus + " jar=" + jar.getName());
            Single.create(installer::install).blockingGet();
            // getAppDirName is read only after install has completed.
            File dir = new File(Config.getAppDir(), installer.getAppDirName());
            Log.d(TAG, "MIDlet converted to " + dir.getAbsolutePath());
            return dir;
        } finally {
            installer.clearCache();
            installer.deleteTemp();
        }
    }

    public static File installedDir(Application app, File jar) throws Exception {
        AppInstaller installer = new AppInstaller(jar.getAbsolutePath(), Uri.fromFile(jar), app, new AppRepository());
        Single.create(installer::loadInfo).blockingGet();
        String name = installer.getNewDescriptor().getName();
        if (name == null) return null;
        // strip characters that are not allowed in directory names
        String dirName = name.replaceAll("[/\\\\:*?\"<>|]", "").trim();
        if (dirName.isEmpty()) return null;
        File match = new File(Config.getAppDir(), dirName);
        // Returns null unless a directory with that name already exists.
        return match.isDirectory() ? match : null;
    }

    public static String name(Application app, File jar) throws Exception {
        AppInstaller installer = new AppInstaller(jar.getAbsolutePath(), Uri.fromFile(jar), app, new AppRepository());
        Single.create(installer::loadInfo).blockingGet();
        return installer.getNewDescriptor().getName();
    }
}
