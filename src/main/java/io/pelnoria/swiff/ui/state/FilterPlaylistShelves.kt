/*
 * Rebuilds each playlist shelf from its own games: custom metadata is applied with the hide
 * setting, games that step rejects are dropped, then Newgrounds metadata and per-game settings are
 * merged in, and shelves left empty are removed.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.GameShelfData

internal suspend fun filterPlaylistShelves(
    rawShelves: List<GameShelfData>,
    customMetadata: List<CustomMetadataEntity>,
    newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
    gameSettings: List<GameSettingsEntity>,
    settings: AppSettings
): List<GameShelfData> {
    // Lookup by game id; if two entries share an id, the last one wins.
    val customById = customMetadata.associateBy { it.gameId }
    return rawShelves.mapNotNull { shelfData ->
        val shelfGames = shelfData.games
            .mapNotNull { game -> game.withVisibleCustomMetadata(customById[game.id], settings.hideNsfwContent) }
            .withNewgroundsMetadata(newgroundsMetadata, gameSettings, settings)
        if (shelfGames.isEmpty()) {
            null
        } else {
            // totalGameCount is reset to the filtered size, so a shelf of 12 games with 3 dropped
            // reports 9.
            shelfData.copy(games = shelfGames, totalGameCount = shelfGames.size)
        }
    }
}
