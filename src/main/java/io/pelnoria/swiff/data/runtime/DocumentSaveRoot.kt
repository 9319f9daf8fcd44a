/*
 * Keeps save files as documents in one subfolder per scope under a user-picked tree. scopeRoots
 * caches folder lookups, and scopeFiles caches a name-to-file map per scope that is filled on
 * first use. write, delete and deleteEmptyScope update both maps, so later lookups in the same
 * scope use the cache and do not list the folder again. A name can also be served by a ".bin"
 * file, as findFile shows.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import androidx.documentfile.provider.DocumentFile

/**
 * Save tree inside a user-picked document folder: each subfolder of [root] is a
 * scope holding savedata files. Folder lookups and folder listings are cached.
 */
internal class DocumentSaveRoot(
    private val context: Context,
    private val root: DocumentFile,
) : SaveRoot {
    /**
     * getOrPut treats a stored null as absent, so a scope with no folder is looked up again on
     * each call.
     */
    private val scopeRoots = mutableMapOf<String, DocumentFile?>()
    private val scopeFiles = mutableMapOf<String, MutableMap<String, DocumentFile>>()

    /**
     * Listed once per scope and then only changed through this map, so files added to the folder
     * by other means are not seen.
     */
    private fun filesIn(scopeId: String): MutableMap<String, DocumentFile> = scopeFiles.getOrPut(scopeId) {
        val container = scopeRoot(scopeId)
        (container?.listFiles() ?: emptyArray())
            .filter { it.isFile }
            .associateBy { it.name.orEmpty() }
            .toMutableMap()
    }

    private fun scopeRoot(scopeId: String): DocumentFile? = scopeRoots.getOrPut(scopeId) {
        root.findFile(scopeId)
    }

    override fun files(scopeId: String?): List<SaveEntry> {
        val scopes = if (scopeId != null) {
            listOf(scopeId)
        } else {
            // With no scope given, every subfolder of the root counts as a scope, and each one's
            // folder is cached on the way.
            root.listFiles()
                .filter { it.isDirectory }
                .mapNotNull { it.name }
                .onEach { scopeRoots.getOrPut(it) { root.findFile(it) } }
        }
        return scopes.flatMap { scope ->
            filesIn(scope).values
                .filter { savedataFileNameAllowed(it.name.orEmpty()) }
                .map { SaveEntry(scope, it.name.orEmpty(), it.lastModified()) }
        }
    }

    private fun findFile(scopeId: String, name: String): DocumentFile? {
        val files = filesIn(scopeId)
        // Tries the exact name first, then a ".bin" variant: "game.sol" falls back to "game.bin",
        // and "game" falls back to "game.bin".
        return files[name]
            ?: if (name.endsWith(".sol")) files[name.removeSuffix(".sol") + ".bin"]
            else files[name + ".bin"]
    }

    override fun read(scopeId: String, name: String): ByteArray? =
        findFile(scopeId, name)?.let { file ->
            context.contentResolver.openInputStream(file.uri)?.use { it.readBytes() }
        }

    override fun write(scopeId: String, name: String, bytes: ByteArray) {
        // Creates the scope folder when it is missing and caches it, so filesIn and findFile see
        // it.
        val dir = scopeRoot(scopeId)
            ?: root.createDirectory(scopeId)?.also { scopeRoots[scopeId] = it }
            ?: error("Could not create savedata folder")
        val files = filesIn(scopeId)
        val file = findFile(scopeId, name) ?: dir.createFile("application/x-swiff-savedata", name)
            ?.also {
                // Renames when the provider gave the new document a name other than the one asked
                // for.
                if (it.name != name) it.renameTo(name)
            } ?: error("Could not create savedata file")
        // Keyed by the file's actual name, so later lookups hit the cache.
        files[file.name.orEmpty()] = file
        // Mode "wt" truncates, so bytes from a longer earlier save do not remain after the new
        // data.
        context.contentResolver.openOutputStream(file.uri, "wt")
            .use { stream -> checkNotNull(stream) { "Could not open savedata file" }.write(bytes) }
        // Read the bytes back to confirm the provider actually stored them.
        if (read(scopeId, name)?.contentEquals(bytes) != true) {
            error("Could not verify savedata write")
        }
    }

    override fun delete(scopeId: String, name: String) {
        val files = filesIn(scopeId)
        val fallback = if (name.endsWith(".sol")) name.removeSuffix(".sol") + ".bin" else "$name.bin"
        // Removes up to three names: "a.sol" removes "a.sol", "a.sol.bin" and "a.bin".
        listOf(name, "$name.bin", fallback).distinct().forEach { files.remove(it)?.delete() }
    }

    override fun deleteEmptyScope(scopeId: String) {
        val dir = scopeRoot(scopeId)
        // Checks the live listing as well as the cache, so a folder holding files the cache has
        // not seen is kept.
        if (dir != null && filesIn(scopeId).isEmpty() && dir.isDirectory && dir.listFiles().isEmpty()) {
            dir.delete()
            // Drops both cache entries, so a later write creates the folder again.
            scopeRoots.remove(scopeId)
            scopeFiles.remove(scopeId)
        }
    }
}
