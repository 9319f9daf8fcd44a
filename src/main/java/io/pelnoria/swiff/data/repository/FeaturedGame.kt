/*
 * Pairs a game with who suggested it, why, and when.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

data class FeaturedGame(
    val game: GameEntity,
    val suggestedBy: String,
    val reason: String,
    val date: String
)
