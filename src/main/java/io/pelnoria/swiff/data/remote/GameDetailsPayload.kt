/*
 * Holds one game together with the add-apps and game-data entries that fetchGameDetails filtered
 * down to that game's id.
 */
package io.pelnoria.swiff.data.remote

import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

data class GameDetailsPayload(
    val game: GameEntity,
    val additionalApps: List<AdditionalAppEntity>,
    val gameData: List<GameDataEntity>
)
