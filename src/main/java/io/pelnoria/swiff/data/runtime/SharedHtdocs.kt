/*
 * Keeps the application context given to install, and from it lazily copies the bundled "htdocs"
 * asset tree into the app data directory. The lower-cased names of that tree's top-level
 * directories are exposed as the known hosts. Until install runs, root returns null, hosts is
 * empty and hasHost is false. Extraction uses double-checked locking on the volatile extracted
 * field. The copy is redone only when the ".version" marker differs from the package's last update
 * time, or "0" if that time cannot be read.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale

object SharedHtdocs {

    private const val ASSET_ROOT = "htdocs"

    @Volatile private var appContext: Context? = null

    @Volatile private var extracted: File? = null

    /**
     * Assigned inside the lock before extracted is published, so a caller that takes the fast path
     * on extracted also sees the matching host set.
     */
    @Volatile private var hosts: Set<String> = emptySet()

    fun install(context: Context) {
        appContext = context.applicationContext
    }

    fun root(): File? {
        val context = appContext ?: return null
        return root(context)
    }

    // Extracts the bundled htdocs once per app update and records the top-level host directories.
    private fun root(context: Context): File {
        extracted?.let { return it }
        return synchronized(this) {
            extracted?.let { return it }
            val target = File(context.applicationInfo.dataDir, ASSET_ROOT)
            val markerFile = File(target, ".version")
            val version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime.toString()
            } catch (_: Throwable) {
                "0"
            }
            if (readTextOrBlank(markerFile) != version) {
                target.deleteRecursively()
                // A copy failure is only logged; the directory and marker are still written, so
                // whatever was copied is kept until the version value changes.
                runCatching { copyAssets(context, ASSET_ROOT, target) }
                    .onFailure { error ->
                        Log.e("Runtime", "Shared htdocs could not be prepared", error)
                    }
                target.mkdirs()
                markerFile.writeText(version)
            }
            hosts =
                target
                    .listFiles()
                    ?.filter(File::isDirectory)
                    ?.map { it.name.lowercase(Locale.ROOT) }
                    ?.toSet()
                    .orEmpty()
            target.also { extracted = it }
        }
    }

    fun hosts(): Set<String> {
        val context = appContext ?: return emptySet()
        root(context)
        return hosts
    }

    fun hasHost(host: String): Boolean {
        val context = appContext ?: return false
        return hasHost(context, host)
    }

    private fun hasHost(context: Context, host: String): Boolean {
        root(context)
        // Both sides are lower-cased with Locale.ROOT, so "Example.COM" matches a directory named
        // "example.com".
        return hosts.contains(host.lowercase(Locale.ROOT))
    }

    // An asset path without children is treated as a file and copied; otherwise it is recursed into.
    private fun copyAssets(context: Context, path: String, target: File) {
        val children = context.assets.list(path).orEmpty()
        if (children.isEmpty()) {
            target.parentFile?.mkdirs()
            context.assets.open(path).use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            return
        }
        target.mkdirs()
        children.forEach { child -> copyAssets(context, "$path/$child", File(target, child)) }
    }

    private fun readTextOrBlank(file: File): String =
        runCatching { file.readText() }.getOrDefault("")
}
