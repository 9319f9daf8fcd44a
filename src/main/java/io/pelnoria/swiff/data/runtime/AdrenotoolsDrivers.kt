/*
 * Keeps the list of driver folders extracted under app-private storage and publishes it as a
 * StateFlow. Import copies the picked file to a cache zip, takes the first JSON entry as the
 * manifest, derives a folder name from it and extracts every entry there. It then checks the
 * result with read, the same parser refresh uses. Refresh runs after each change so the list
 * matches the disk, and libraryPath only searches the last scanned list.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * The imported Adrenotools drivers, one folder per driver under app-private storage.
 */
object AdrenotoolsDrivers {
    private const val TAG = "Runtime"

    private val _installed = MutableStateFlow<List<AdrenotoolsDriver>>(emptyList())
    val installed: StateFlow<List<AdrenotoolsDriver>> = _installed.asStateFlow()

    private fun store(context: Context): File = File(context.filesDir, "adrenotools")

    /** The folder of the driver named [name], or null when that name does not denote a folder directly inside the store. */
    private fun driverDir(context: Context, name: String): File? {
        val base = store(context)
        val dir = File(base, name)
        // Comparing canonical parents rejects names such as ".." or "a/b", which would resolve
        // outside the store or below one of its folders.
        return dir.takeIf { it.canonicalFile.parentFile == base.canonicalFile }
    }

    /** Rescans the store. */
    fun refresh(context: Context) {
        // listFiles returns null when the store folder does not exist yet, which yields an empty
        // list. Folders that read rejects are left out of the list.
        val drivers = store(context).listFiles()
            ?.filter { it.isDirectory }
            ?.mapNotNull { read(it) }
            ?.sortedBy { it.name.lowercase() }
            .orEmpty()
        _installed.value = drivers
    }

    /** The library path of [driverId], or null when that driver is not installed. */
    fun libraryPath(driverId: String): String? =
        _installed.value.firstOrNull { it.id == driverId }?.library?.takeIf { it.isFile }?.path

    /**
     * Returns false for a name that is rejected or is not a folder. The list is rescanned even
     * when deletion fails partway.
     */
    fun delete(context: Context, driverId: String): Boolean {
        val dir = driverDir(context, driverId) ?: return false
        if (!dir.isDirectory) return false
        val deleted = dir.deleteRecursively()
        refresh(context)
        return deleted
    }

    /**
     * Installs the driver package the user picked.
     */
    fun import(context: Context, source: Uri): Result<AdrenotoolsDriver> = runCatching {
        // The picked content is copied to a file because ZipFile needs random access to a real
        // file.
        val staged = File.createTempFile("adrenotools", ".zip", context.cacheDir)
        try {
            context.contentResolver.openInputStream(source)?.use { input ->
                staged.outputStream().use { output -> input.copyTo(output) }
            } ?: error("The driver file could not be opened")

            val target = ZipFile(staged).use { zip ->
                val meta = zip.entries().asSequence()
                    .firstOrNull { !it.isDirectory && it.name.endsWith(".json", ignoreCase = true) }
                    ?: error("The driver has no manifest")
                val json = JSONObject(zip.getInputStream(meta).bufferedReader().use { it.readText() })
                val driverName = json.optString("libraryName").ifBlank {
                    error("The manifest names no library")
                }
                val title = json.optString("name").ifBlank { driverName }
                // Only letters, digits, '.', '-', '_' and spaces are kept, so "Turnip v2/beta"
                // becomes "Turnip v2beta". A name like ".." survives this filter, but driverDir
                // rejects it.
                val folderName = title.filter { it.isLetterOrDigit() || it == '.' || it == '-' || it == '_' || it == ' ' }.trim()
                if (folderName.isBlank()) error("The driver has no usable name")
                val folder = driverDir(context, folderName) ?: error("The driver has no usable name")

                // Importing a driver whose name matches an installed one replaces that folder
                // entirely; the installed folder is set aside until the new package proves usable.
                val backup = File.createTempFile("adrenotools", ".old", context.cacheDir).also { it.delete() }
                if (folder.exists() && !folder.renameTo(backup)) error("The installed driver could not be replaced")
                folder.mkdirs()
                try {
                    zip.entries().asSequence()
                        .filter { !it.isDirectory }
                        .forEach { entry ->
                            val out = File(folder, entry.name).canonicalFile
                            // A zip entry named "../" must not escape the store.
                            if (!out.path.startsWith(folder.canonicalPath + File.separator)) return@forEach
                            out.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                        }
                    // The old folder is only discarded after the new one parses as a usable
                    // driver.
                    read(folder) ?: error("The driver library is missing from the package")
                } catch (e: Throwable) {
                    folder.deleteRecursively()
                    // When nothing was backed up, the backup path does not exist, so this rename
                    // does nothing.
                    backup.renameTo(folder)
                    refresh(context)
                    throw e
                }
                backup.deleteRecursively()
                folder
            }
            // If the folder does not parse, the new folder is removed and the import fails.
            read(target)?.also {
                refresh(context)
                Log.i(TAG, "Imported the Adrenotools driver ${it.id}")
            } ?: run {
                target.deleteRecursively()
                error("The driver library is missing from the package")
            }
        } finally {
            // The staged copy is removed whether the import succeeded or failed.
            staged.delete()
        }
    }.onFailure { error ->
        Log.e(TAG, "The Adrenotools driver could not be imported: ${error.message}", error)
    }

    /** Reads one driver folder, or null when its package is not a usable Adrenotools package. */
    private fun read(dir: File): AdrenotoolsDriver? = runCatching {
        val manifest = dir.listFiles()
            ?.firstOrNull { it.isFile && it.name.endsWith(".json", ignoreCase = true) }
            ?: return null
        val json = JSONObject(manifest.readText())
        val library = File(dir, json.optString("libraryName"))
        // The manifest must name a library file that exists in the folder; otherwise the folder is
        // not listed.
        if (!library.isFile) return null
        AdrenotoolsDriver(
            id = dir.name,
            name = json.optString("name").ifBlank { dir.name },
            description = listOf(json.optString("driverVersion"), json.optString("vendor"))
                .filter { it.isNotBlank() }
                .joinToString(" · "),
            library = library,
        )
    }.getOrNull()
}
