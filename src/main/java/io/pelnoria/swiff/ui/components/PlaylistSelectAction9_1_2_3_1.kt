package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

/**
 * Click callback for a playlist item: opens the playlist outside selection mode; in selection mode
 * toggles selection unless the playlist is immutable.
 */
internal class PlaylistSelectAction9_1_2_3_1(private val selectionMode: Boolean, private val onPlaylist: (String) -> Unit, private val playlist: PlaylistEntity, private val immutable: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * selectionMode is checked first, so an immutable playlist still opens outside selection mode
     * and is only skipped while selecting.
     */
    override fun invoke() = when { !selectionMode -> onPlaylist(playlist.id); immutable -> Unit; else -> onSelectionClick(key) }
}
