/*
 * Renders one playlist cell of a lazy grid, as a PlaylistCapsule when layout is capsule and as a
 * PlaylistCard otherwise, both given the artwork list stored for the playlist's id. Playlists take
 * focus slots from 0 upward, ahead of installed and custom games. A playlist whose origin is likes
 * never enters selection: its long press is null and its tap always opens it, even in selection
 * mode.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

class LibraryGridPlaylistContent(
    private val items: List<PlaylistEntity>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val layout: String,
    private val playlistArtworks: Map<String, List<String?>>,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val selectionMode: Boolean,
    private val onPlaylist: (PlaylistEntity) -> Unit,
    private val onSelectionClick: (String) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(i: Int) {
        val element = items[i]
        // The focus slot is the index itself, so the first playlist is slot 0.
        val focusMod = anchor("playlist:${element.id}").then(focusController.anchor(i))
        val selKey = "playlist:${element.id}"
        // The likes playlist has no long-press action
        val likes = element.origin == "likes"
        if (layout == "capsule") {
            // A playlist with no artwork entry still renders, with an empty list.
            val artworks = playlistArtworks[element.id] ?: emptyList()
            PlaylistCapsule(element, artworks,
                modifier = Modifier.fillMaxWidth().then(focusMod),
                onLongClick = if (likes) null else { { onLongClick(selKey) } },
                selected = selKey in selected,
                onClick = { if (selectionMode && !likes) onSelectionClick(selKey) else onPlaylist(element) })
        } else {
            val artworks = playlistArtworks[element.id] ?: emptyList()
            PlaylistCard(element, artworks, modifier = Modifier.fillMaxWidth().then(focusMod), onClick = { if (selectionMode && !likes) onSelectionClick(selKey) else onPlaylist(element) },
                onLongClick = if (likes) null else { { onLongClick(selKey) } },
                selected = selKey in selected)
        }
    }
}
