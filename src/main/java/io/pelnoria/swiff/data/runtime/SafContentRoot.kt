/*
 * Presents a Storage Access Framework folder tree as a RuntimeContentRoot, walking slash-separated
 * relative paths one DocumentFile child at a time. resolve, hasDirectory and files share a
 * per-path cache of directory listings. store writes through the ContentResolver and then drops
 * the whole cache, so later lookups list the folders again. Every path first passes through
 * normalizedContentPath, and a null result rejects the call.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import java.util.concurrent.ConcurrentHashMap
import kotlin.collections.ArrayDeque
import kotlin.sequences.Sequence

internal class SafContentRoot(
    context: Context,
    val folder: DocumentFile,
) : RuntimeContentRoot {
    private val resolver = context.applicationContext.contentResolver
    /**
     * Keys are relative directory paths, with "" for the root folder.
     */
    private val folders = ConcurrentHashMap<String, Map<String, DocumentFile>>()

    override fun resolve(path: String): RuntimeContentEntry? {
        val safePath = normalizedContentPath(path) ?: return null
        var current: DocumentFile = folder
        var currentPath = ""
        val parts = safePath.split('/')
        parts.forEachIndexed { index, name ->
            // Exact match first, then a case-insensitive one
            val child = childMap(currentPath, current).let { children ->
                children[name] ?: children.entries.firstOrNull { it.key.equals(name, true) }?.value
            } ?: return null
            // The last segment must name a file, so a directory there gives null.
            if (index == parts.lastIndex) return child.takeIf { it.isFile }?.toEntry(safePath, child.name ?: "")
            if (!child.isDirectory) return null
            current = child
            // Builds the cache key that childMap uses for the next segment.
            currentPath = if (currentPath.isBlank()) name else "$currentPath/$name"
        }
        return null
    }

    override fun hasDirectory(path: String): Boolean {
        val safePath = normalizedContentPath(path) ?: return false
        var current: DocumentFile = folder
        var currentPath = ""
        safePath.split('/').forEach { name ->
            val child = childMap(currentPath, current).let { children ->
                children[name] ?: children.entries.firstOrNull { it.key.equals(name, true) }?.value
            } ?: return false
            if (!child.isDirectory) return false
            current = child
            currentPath = if (currentPath.isBlank()) name else "$currentPath/$name"
        }
        // Reached only when every segment resolved to a directory.
        return true
    }

    /**
     * The walk is breadth-first and lazy, so folders are listed only as the sequence is consumed.
     */
    override fun files(): Sequence<RuntimeContentEntry> = sequence {
        val pending = ArrayDeque<Pair<String, DocumentFile>>()
        pending.add("" to folder)
        while (pending.isNotEmpty()) {
            val (parentPath, parent) = pending.removeFirst()
            childMap(parentPath, parent).forEach { (name, child) ->
                val path = if (parentPath.isBlank()) name else "$parentPath/$name"
                when {
                    // Subfolders are queued, so a level's files are yielded before deeper ones.
                    child.isDirectory -> pending.add(path to child)
                    child.isFile -> yield(child.toEntry(path, name))
                }
            }
        }
    }

    override fun store(path: String, bytes: ByteArray): Boolean {
        val safePath = normalizedContentPath(path) ?: return false
        return runCatching {
            val parts = safePath.split('/')
            var current: DocumentFile = folder
            // Missing intermediate folders are created, and a same-named non-directory is passed
            // over in favour of createDirectory.
            parts.dropLast(1).forEach { name ->
                current = current.findFile(name)?.takeIf { it.isDirectory }
                    ?: current.createDirectory(name)
                    ?: error("Could not create content folder")
            }
            val name = parts.last()
            val file = current.findFile(name)?.takeIf { it.isFile }
                ?: current.createFile("application/octet-stream", name)
                ?: error("Could not create content file")
            // Mode "wt" truncates, so shorter content leaves no old trailing bytes.
            resolver.openOutputStream(file.uri, "wt").use { requireNotNull(it).write(bytes) }
            // Cleared after every successful write so cached listings pick up new files and
            // folders.
            folders.clear()
            true
        }.getOrDefault(false)
    }

    // Cached name-to-file listing of a directory, keyed by its relative path
    private fun childMap(path: String, directory: DocumentFile): Map<String, DocumentFile> =
        folders[path] ?: directory.listFiles().mapNotNull { child ->
            child.name?.let { it to child }
        }.toMap().let { folders.putIfAbsent(path, it) ?: it }

    /**
     * The stream supplier opens a fresh input stream on each call.
     */
    private fun DocumentFile.toEntry(path: String, name: String): RuntimeContentEntry =
        RuntimeContentEntry(path, name, length(), lastModified()) {
            requireNotNull(resolver.openInputStream(uri))
        }
}
