package io.pelnoria.swiff.data.runtime

import java.io.File
import java.util.zip.ZipFile

/**
 * Extracts a game package archive into its game folder and records which archive the folder
 * was extracted from.
 */
class GamePackageExtractor {

    fun extract(archive: File, dest: File) {
        if (!archive.exists()) {
            error("Package file does not exist: ${archive.name}")
        }
        // Clears any earlier extraction so no files from a previous archive remain.
        if (dest.exists()) dest.deleteRecursively()
        dest.mkdirs()
        var files = 0
        // Reject entries whose canonical path falls outside dest.
        val canonicalDest = dest.canonicalFile
        val buffer = ByteArray(65536)
        ZipFile(archive).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val target = dest.resolve(entry.name).canonicalFile
                // Adding the separator stops a sibling folder such as "game2" from passing as
                // inside "game". An entry that resolves to dest itself is allowed.
                check(
                    target.path == canonicalDest.path ||
                        target.path.startsWith(canonicalDest.path + File.separator)
                ) { "Blocked unsafe zip entry: ${entry.name}" }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        target.outputStream().use { output ->
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                            }
                        }
                    }
                    files += 1
                }
            }
        }
        // The marker is written last, so an extraction that stops early leaves no marker and
        // isReady stays false. A 2048-byte archive with mtime 1500 gives "2048:1500".
        if (files > 0) {
            // Marker ties the extraction to the archive's size+mtime; see isReady.
            dest.resolve(PACKAGE_META).writeText("${archive.length()}:${archive.lastModified()}")
        } else {
            // An empty archive leaves dest as an empty folder with no marker.
            error("Package archive is empty")
        }
    }

    /** True when [dest] already holds an extraction of exactly this [archive] (size+mtime match). */
    fun isReady(archive: File, dest: File): Boolean =
        dest.isDirectory && dest.resolve(PACKAGE_META).let {
            it.isFile && it.readText() == "${archive.length()}:${archive.lastModified()}"
        }

    private companion object {
        const val PACKAGE_META = ".package-meta"
    }
}
