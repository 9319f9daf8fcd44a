package io.pelnoria.swiff.data.repository

/**
 * Drops a game's entry from the index. Leaves the folder alone.
 */
internal suspend fun LibraryManifestRepository.forgetGame(gameId: String) {
    // No configured root means there is no index, so nothing happens.
    val root = configuredRoot() ?: return
    // The index is rewritten even when no entry has this id.
    writeIndex(root, readIndex(root).filter { it.id != gameId })
}
