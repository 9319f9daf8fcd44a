package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

/** Immutable playlists cannot be multi-selected, so they are ignored while selection mode is active. */
internal class LibraryPlaylistClickAlt(
    private val selectionMode: Boolean,
    private val onPlaylist: (String) -> Unit,
    private val playlist: PlaylistEntity,
    private val immutable: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val key: String,
) : (() -> Unit) {

    override fun invoke() {
        // Opening uses playlist.id while selection uses key. When selectionMode and immutable are
        // both true the click has no effect.
        if (!selectionMode) onPlaylist(playlist.id)
        else if (!immutable) onSelectionClick(key)
    }
}
