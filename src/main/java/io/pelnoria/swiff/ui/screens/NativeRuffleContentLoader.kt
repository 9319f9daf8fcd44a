/*
 * Builds a suspending loader that reads the launch's SWF bytes and picks a base URL, returning
 * both as a pair inside a Result. Because the whole body runs in runCatching, any thrown error
 * becomes a failure value instead of escaping, including a path that does not resolve.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.ui.player.NativeRuffleSavedata
import java.io.File
import kotlinx.coroutines.CoroutineScope

fun NativeRuffleContentLoader(
    launch: RuntimeLaunch,
    context: Context,
    storageFolder: File,
    savedata: NativeRuffleSavedata,
): suspend CoroutineScope.() -> Result<Pair<ByteArray, String>> {
    return {
        runCatching {
            // requireNotNull turns an unresolved entry into an IllegalArgumentException, which
            // runCatching captures.
            val entry = requireNotNull(launch.contentRoot.resolve(launch.swfRelativePath))
            val bytes = entry.open().use { it.readBytes() }
            // Local content resolves relative to the SWF's own folder; otherwise fall back to the cache dir.
            val baseUrl = (launch.contentRoot as? LocalContentRoot)?.let { root ->
                root.folder
                    ?.resolve(entry.relativePath.substringBeforeLast('/', ""))
                    ?.absolutePath
            } ?: context.cacheDir.absolutePath
            storageFolder.mkdirs()
            // Runs only after the bytes were read and the folder created, so a read failure skips
            // the restore.
            savedata.restore()
            bytes to baseUrl
        }
    }
}
