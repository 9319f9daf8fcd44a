package io.pelnoria.swiff.linux.wine

import android.content.Context
import android.util.Log
import java.io.File
import java.nio.file.Files
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream

/** Installs the bundled DXVK libraries into a Wine prefix. */
object DxvkRuntime {

    private const val TAG = "Runtime"

    /** Version shipped in assets/linux/dxvk-2.4.1.tzst. */
    private const val VERSION = "2.4.1"

    private const val ASSET = "linux/dxvk-2.4.1.tzst"

    private const val CACHE_DIRECTORY = "swiff-cache"

    /** Marker file holding the deployed version, checked before each deploy. */
    private const val MARKER = ".dxvk-version"

    /** Destination for the 32-bit libraries inside the prefix. */
    private const val LIBRARY_DIRECTORY = "drive_c/windows/syswow64"

    /** Archive entries are only taken from this directory. */
    private const val SOURCE_DIRECTORY = "syswow64/"

    /** Direct3D 8–11 and DXGI libraries taken from the archive. */
    private val LIBRARIES = setOf(
        "d3d11.dll", "d3d10core.dll", "dxgi.dll", "d3d9.dll", "d3d8.dll",
    )

    /** Prefer native DXVK while retaining Wine's builtin fallback libraries. */
    val dllOverrides: String =
        LIBRARIES.joinToString(",") { it.removeSuffix(".dll") } + "=n,b"

    /** Keep state, logs, and the shader cache in Swiff-owned storage. */
    val environment: Map<String, String> = mapOf(
        "DXVK_STATE_CACHE_PATH" to "C:\\swiff-cache",
        "DXVK_LOG_PATH" to "C:\\swiff-cache",
        "DXVK_LOG_LEVEL" to "none",
    )

    /**
     * Extracts the listed DXVK libraries into the prefix's syswow64 folder.
     * Returns true if and only if DXVK is available for the Wine launch.
     */
    fun deploy(context: Context): Boolean {
        val prefix = WinePaths.prefix(context)
        val directory = File(prefix, LIBRARY_DIRECTORY)
        // Created on every call, even when extraction is skipped, because it backs the
        // C:\swiff-cache paths in [environment].
        File(prefix, "drive_c/$CACHE_DIRECTORY").mkdirs()

        if (!isDeployed(directory)) {
            directory.mkdirs()
            val result = runCatching {
                context.assets.open(ASSET).buffered().use { raw ->
                    val compressed = ZstdCompressorInputStream(raw)
                    TarArchiveInputStream(compressed).use { archive ->
                        while (true) {
                            val entry = archive.nextEntry ?: break

                            // SOURCE_DIRECTORY may appear anywhere in the entry path, so a leading
                            // top-level folder is accepted.
                            if (entry.isDirectory || !entry.name.contains(SOURCE_DIRECTORY)) continue
                            // Only the last path segment is used, so every output lands directly
                            // in [directory].
                            val name = entry.name.substringAfterLast('/')
                            if (name !in LIBRARIES) continue
                            val output = File(directory, name)
                            // Replace any existing file or symbolic link with a regular file.
                            output.delete()
                            output.outputStream().use { archive.copyTo(it) }
                        }
                    }
                }
            }

            // A successful read is not enough: the archive must also have supplied every listed
            // library.
            val deployed = result.isSuccess && LIBRARIES.all { File(directory, it).isFile }
            if (deployed) {
                // The marker is written last, so a failed or partial extraction is retried on the
                // next call.
                File(directory, MARKER).writeText(VERSION)
                Log.i(TAG, "DXVK $VERSION deployed into ${directory.path}")
            } else {
                Log.w(TAG, "DXVK could not be deployed into ${directory.path}", result.exceptionOrNull())
            }
            return deployed
        }
        else return true
    }

    private fun isDeployed(directory: File): Boolean {
        val marker = File(directory, MARKER)
        val version = marker.takeIf(File::isFile)?.readText()?.trim()
        // A missing marker, or one from another version, forces a fresh extraction.
        if (version != VERSION) return false
        return LIBRARIES.all {
            val file = File(directory, it)
            // A symbolic link in place of a library counts as not deployed.
            file.isFile && !Files.isSymbolicLink(file.toPath())
        }
    }
}
