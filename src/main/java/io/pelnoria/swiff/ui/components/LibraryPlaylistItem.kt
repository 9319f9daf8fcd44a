/*
 * Draws one playlist row: a 64dp, focusable, clickable row with artwork, a scrolling title and a
 * one-line author. The key "playlist:<id>" goes to the outer anchor function, and the focus slot
 * is the playlist's own index. That puts playlists in slots 0 until playlists.size, and game rows
 * follow them. When the key is in selectedSelectionKeys, the row gets a tinted background. The
 * entry whose origin is "likes" behaves differently: it has no long click and opens on tap even in
 * selection mode.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

@Composable
fun LazyItemScope.LibraryPlaylistItem(
    playlists: List<PlaylistEntity>,
    playlistArtworks: Map<String, List<String>>,
    index: Int,
    anchor: (String) -> Modifier,
    rowFocusController: LazyFocusController,
    selectedSelectionKeys: Set<String>,
    onSelectionLongClick: (String) -> Unit,
    selectionMode: Boolean,
    onPlaylistClick: (PlaylistEntity) -> Unit,
    onSelectionClick: (String) -> Unit,
) {
    val playlist = playlists[index]
        val key = "playlist:${playlist.id}"
        // This slot must stay equal to the plain index so that it lines up with the playlists.size
        // offset used by game rows.
        val itemAnchor = Modifier.then(anchor(key)).then(rowFocusController.anchor(index))
        // Only this exact origin string marks the likes entry; any other value is handled as an
        // ordinary playlist.
        val isLikesEntry = playlist.origin == "likes"
        
        var isFocused by remember { mutableStateOf(false) }

        // Modifier order matters here. The clip comes before background, so the selection tint
        // gets rounded corners. The padding comes after combinedClickable, so it insets the
        // content but does not shrink the clickable area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .then(itemAnchor)
                .onFocusChanged { isFocused = it.isFocused }
                .clip(RoundedCornerShape(12.dp))
                .then(
                    if (key in selectedSelectionKeys)
                        Modifier.background(androidx.compose.material3.MaterialTheme.colorScheme.primary.copy(alpha = 0.18f))
                    else Modifier
                )
                .focusHighlight()
                .combinedClickable(
                    // The likes entry cannot be selected, so it gets no long-click.
                    onLongClick = if (isLikesEntry) null else remember(key, onSelectionLongClick) {
                        { onSelectionLongClick(key) }
                    },
                    onClick = remember(selectionMode, playlist, isLikesEntry, key, onPlaylistClick, onSelectionClick) {
                        {
                        // For example, in selection mode a tap on an ordinary playlist toggles
                        // "playlist:<id>", but a tap on the likes entry still opens it. Outside
                        // selection mode, every tap opens the playlist.
                        if (selectionMode) {
                            if (isLikesEntry) onPlaylistClick(playlist) else onSelectionClick(key)
                        } else {
                            onPlaylistClick(playlist)
                        }
                    }
                    }
                )
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A playlist id with no entry in playlistArtworks gets an empty URL list, never null.
            PlaylistArtwork(
                icon = playlist.icon,
                imageUrls = playlistArtworks[playlist.id].orEmpty(),
                modifier = Modifier.size(48.dp)
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title is drawn with MarqueeText, while the author below is cut to one line
                // with an ellipsis.
                MarqueeText(
                    text = playlist.title,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = playlist.author,
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium
                )
            }
        }
}
