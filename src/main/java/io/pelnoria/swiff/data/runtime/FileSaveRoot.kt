/*
 * Keeps save data as files in one folder per scope under root. Write replaces a file through a
 * temporary copy that is checked before and after the move, and deleteEmptyScope removes a scope
 * folder only once delete has emptied it.
 */
package io.pelnoria.swiff.data.runtime

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/** Stores local saves as files below [root], one folder per scope. */
internal class FileSaveRoot(
    private val root: File
) : SaveRoot {
    /**
     * A null scope lists every scope folder. Plain files directly under root, nested folders and
     * names rejected by savedataFileNameAllowed are skipped, and a missing root yields an empty
     * list.
     */
    override fun files(scope: String?): List<SaveEntry> =
        (root.listFiles() ?: emptyArray()).asSequence()
            .filter { it.isDirectory && (scope == null || it.name == scope) }
            .flatMap { directory ->
                (directory.listFiles() ?: emptyArray())
                    .asSequence()
                    .filter { it.isFile && savedataFileNameAllowed(it.name) }
                    .map { file ->
                        SaveEntry(
                            scope = directory.name,
                            name = file.name,
                            modifiedAt = file.lastModified()
                        )
                    }
            }
            .toList()

    /**
     * Returns null when the path is missing or is not a regular file.
     */
    @Throws(IOException::class)
    override fun read(scope: String, name: String): ByteArray? =
        root.resolve(scope)
            .resolve(name)
            .takeIf { it.isFile }
            ?.readBytes()

    @Throws(IOException::class)
    override fun write(scope: String, name: String, data: ByteArray) {
        val scopeDirectory = root.resolve(scope)
        if (!scopeDirectory.exists() && !scopeDirectory.mkdirs()) {
            error("Could not create savedata folder")
        }
        val file = scopeDirectory.resolve(name)
        // The temporary file sits in the same folder, so for name "a.sol" it is "a.sol.tmp".
        val temporary = scopeDirectory.resolve("$name.tmp")
        try {
            temporary.writeBytes(data)
            // Reading the data back before the move keeps a short or corrupted write from
            // replacing the existing file.
            check(temporary.readBytes().contentEquals(data)) {
                "Could not verify savedata write"
            }
            // Fall back to a plain replacing move where atomic moves are not supported.
            runCatching {
                Files.move(
                    temporary.toPath(),
                    file.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
            }.getOrElse {
                // runCatching catches any failure of the atomic move, and the move is then retried
                // once as a plain replacing move.
                Files.move(
                    temporary.toPath(),
                    file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }
            check(file.readBytes().contentEquals(data)) {
                "Could not verify finished savedata write"
            }
        } finally {
            // After a successful move the temporary file is already gone, so this only clears it
            // when the write, a check or the move failed.
            temporary.delete()
        }
    }

    override fun delete(scope: String, name: String) {
        root.resolve(scope).resolve(name).delete()
    }

    override fun deleteEmptyScope(scope: String) {
        // Nothing happens when the scope folder is missing or still holds any entry.
        root.resolve(scope)
            .takeIf { it.isDirectory && (it.listFiles() ?: emptyArray()).isEmpty() }
            ?.delete()
    }
}
