/*
 * Records a liked game by its id and a numeric liked-at timestamp.
 */
package io.pelnoria.swiff.data.local.entity

data class LikedGameEntity(
    val gameId: String,
    val likedAt: Long
)
