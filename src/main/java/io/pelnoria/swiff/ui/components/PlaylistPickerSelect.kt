package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

// Row-select callback for the playlist picker: reports the playlist's id.
internal class PlaylistPickerSelect(
    private val onSelect: (String) -> Unit,
    private val playlist: PlaylistEntity,
) : () -> Unit {
    /**
     * Each call reports the id of the playlist given at construction.
     */
    override fun invoke() {
        onSelect(playlist.id)
    }
}
