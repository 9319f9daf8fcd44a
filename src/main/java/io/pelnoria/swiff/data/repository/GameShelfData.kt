package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * A game shelf together with the games it lists.
 */
data class GameShelfData(
    val id: String,
    val title: String,
    val description: String,
    val author: String,
    val icon: String,
    val games: List<GameEntity>,
    val totalGameCount: Int = games.size,
)
