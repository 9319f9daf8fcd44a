// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.peldelin.j2me.installer;

import android.app.Application;
import android.net.Uri;

import io.reactivex.SingleEmitter;

import java.io.IOException;

import ru.lorbetia.j2meloader.applist.AppItem;
import ru.lorbetia.j2meloader.appsdb.AppRepository;
import ru.peldelin.j2me.jar.Descriptor;

public class AppInstaller {
    private final String path;
    private final Uri uri;
    private final Application context;
    private final AppRepository appRepository;

    public AppInstaller(String path, Uri uri, Application context, AppRepository appRepository) {
        this.path = path;
        this.uri = uri;
        this.context = context;
        this.appRepository = appRepository;
    }

    /** Fails: the emulator's installer is not present, so no MIDlet info can be read. */
    public void loadInfo(SingleEmitter<Integer> emitter) {
        emitter.onError(new IOException("The J2ME installer is not available"));
    }

    /** Fails: the emulator's installer is not present, so nothing can be installed. */
    public void install(SingleEmitter<AppItem> emitter) {
        emitter.onError(new IOException("The J2ME installer is not available"));
    }

    public Descriptor getNewDescriptor() { return null; }

    public String getAppDirName() { return null; }

    public void clearCache() {}

    public void deleteTemp() {}
}
