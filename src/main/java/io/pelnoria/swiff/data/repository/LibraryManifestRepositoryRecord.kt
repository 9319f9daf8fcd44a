package io.pelnoria.swiff.data.repository

/**
 * Writes one game's entry into its folder and into the index, replacing any index entry
 * with the same id.
 */
internal suspend fun LibraryManifestRepository.recordGame(gameId: String, bytes: Long) {
    val root = configuredRoot() ?: return
    // Stops without writing when the id has no folder or names a plain file.
    val folder = root.findFile(gameId)?.takeIf { it.isDirectory } ?: return
    val entry = entryFor(gameId, bytes) ?: return
    val stored = writeGameManifest(folder, entry, readGameManifest(folder))
    // Replace by id.
    writeIndex(root, readIndex(root).filter { it.id != gameId } + stored)
}
