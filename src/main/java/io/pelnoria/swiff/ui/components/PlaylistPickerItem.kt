/*
 * Turns a caller-owned list of PlaylistEntity values into picker rows; the code keeps no state and
 * only forwards the chosen id to the caller.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Lazy-list items of the playlist picker: each playlist is shown as a focusable row inside a
 * settings panel, and clicking it passes the playlist's id to [onSelect].
 */
internal fun LazyListScope.playlistPickerItems(
    playlists: List<PlaylistEntity>,
    onSelect: (String) -> Unit,
) {
    // Keying by playlist id keeps each item's state with its playlist when the list changes; ids
    // must be unique, because Compose rejects duplicate keys.
    itemsIndexed(
        items = playlists,
        key = { _, playlist -> playlist.id },
    ) { index, playlist ->
        SettingsPanel(index, playlists.size) {
            // Because clickable comes before padding, the whole padded full-width row is the click
            // target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusHighlight()
                    .clickable { onSelect(playlist.id) }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the title is shown, so playlists with equal titles look identical.
                Text(
                    text = playlist.title,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}
