/*
 * Finds the app's native library directory, preferring the path the package manager reports when
 * it is an existing directory and otherwise using the context's applicationInfo path.
 */
package io.pelnoria.swiff.data

import android.content.Context
import java.io.File

object NativeLibraries {
    fun dir(context: Context): File {
        val installedPath = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, 0).nativeLibraryDir
        }.getOrNull()

        return installedPath
            ?.let(::File)
            ?.takeIf(File::isDirectory)
            ?: File(context.applicationInfo.nativeLibraryDir)
    }

    fun file(context: Context, name: String): File = File(dir(context), name)
}
