/*
 * Builds the installed game list by laying custom metadata over each game, then applying
 * Newgrounds metadata, per-game settings and app settings to the whole list.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings

internal class MergeInstalledGames {
    operator fun invoke(
        games: List<GameEntity>,
        customMetadata: List<CustomMetadataEntity>,
        newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
        gameSettings: List<GameSettingsEntity>,
        settings: AppSettings
    ): List<GameEntity> {
        // Keyed by gameId, so when two entries share an id the later one wins, and a game with no
        // entry is passed null.
        val metadataById = customMetadata.associateBy { it.gameId }
        return games
            .map { it.withCustomMetadata(metadataById[it.id]) }
            .withNewgroundsMetadata(
                newgroundsMetadata = newgroundsMetadata,
                gameSettings = gameSettings,
                settings = settings
            )
    }
}
