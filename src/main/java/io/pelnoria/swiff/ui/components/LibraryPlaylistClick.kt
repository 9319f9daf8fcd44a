package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

/** Immutable playlists cannot be multi-selected, so they are ignored while selection mode is active. */
internal class LibraryPlaylistClick(
    private val selectionMode: Boolean,
    private val onPlaylist: (String) -> Unit,
    private val playlist: PlaylistEntity,
    private val immutable: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val key: String,
) : (() -> Unit) {

    override fun invoke() {
        // Outside selection mode the playlist opens by playlist.id. In selection mode it toggles
        // by key, and an immutable playlist ignores the click.
        if (!selectionMode) onPlaylist(playlist.id)
        else if (!immutable) onSelectionClick(key)
    }
}
