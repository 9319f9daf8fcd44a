/*
 * Maps each playlist id to its games in playlist order, after custom metadata and the hide setting
 * have removed some games.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.AppSettings

internal suspend fun groupGamesByPlaylist(
    games: List<GameEntity>,
    customMetadata: List<CustomMetadataEntity>,
    settings: AppSettings,
    playlists: List<PlaylistEntity>
): Map<String, List<GameEntity>> {
    val customById = customMetadata.associateBy { it.gameId }
    val gamesById = games
        .mapNotNull { it.withVisibleCustomMetadata(customById[it.id], settings.hideNsfwContent) }
        .associateBy { it.id }
    // Ids absent from gamesById, whether unknown or dropped, are skipped silently; every playlist
    // still gets an entry, possibly empty.
    return playlists.associate { playlist ->
        playlist.id to playlist.gameIds.mapNotNull { gamesById[it] }
    }
}
