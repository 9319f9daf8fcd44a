/*
 * Applies custom metadata to every liked game, then merges Newgrounds metadata and per-game
 * settings through withNewgroundsMetadata.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings

internal suspend fun mergeLikedCatalogGames(
    games: List<GameEntity>,
    customMetadata: List<CustomMetadataEntity>,
    newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
    gameSettings: List<GameSettingsEntity>,
    settings: AppSettings
): List<GameEntity> {
    val customById = customMetadata.associateBy { it.gameId }
    // Unlike the shelf and playlist paths, map keeps every game here, and no hide setting reaches
    // the custom metadata step.
    return games
        .map { it.withCustomMetadata(customById[it.id]) }
        .withNewgroundsMetadata(newgroundsMetadata, gameSettings, settings)
}
