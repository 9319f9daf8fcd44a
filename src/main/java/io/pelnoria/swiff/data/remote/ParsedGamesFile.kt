/*
 * Groups the game, additional app and game data entities read from one games file into three
 * separate lists.
 */
package io.pelnoria.swiff.data.remote

import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

data class ParsedGamesFile(
    val games: List<GameEntity>,
    val additionalApps: List<AdditionalAppEntity>,
    val gameData: List<GameDataEntity>,
)
