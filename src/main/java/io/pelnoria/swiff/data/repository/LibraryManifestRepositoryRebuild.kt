package io.pelnoria.swiff.data.repository

/**
 * Re-reads every game folder and rebuilds the index from what it finds. The index is
 * only written when the sorted result differs from what it already holds.
 */
internal suspend fun LibraryManifestRepository.rebuildIndex() {
    val root = configuredRoot() ?: return
    val existing = readIndex(root)
    // If the index repeats an id, the last entry with it wins here.
    val byId = existing.associateBy { it.id }
    val refreshed = root
        .listFiles()
        .filter { it.isDirectory }
        .mapNotNull { folder ->
            val id = folder.name ?: return@mapNotNull null
            // Rebuild passes 0 bytes; only recordGame supplies a real byte count.
            val canonical = entryFor(id, 0L)?.let { storedForm(it) }
            when {
                // A fresh entry that differs from the index: write it into the folder.
                canonical != null && canonical != byId[id] ->
                    writeGameManifest(folder, canonical, readGameManifest(folder))
                // No entry for the folder: fall back to its own file, then to the index.
                canonical == null -> readGameManifest(folder) ?: byId[id]
                else -> canonical
            }
        }
    if (sorted(refreshed) != existing) writeIndex(root, refreshed)
}
