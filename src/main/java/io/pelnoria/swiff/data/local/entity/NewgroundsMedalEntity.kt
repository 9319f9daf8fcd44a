/*
 * Room entity for medal rows; the composite key on gameId, portalId and id allows only one row per
 * medal within a given game and portal.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity

@Entity(
    tableName = "newgrounds_medals",
    primaryKeys = ["gameId", "portalId", "id"]
)
data class NewgroundsMedalEntity(
    val gameId: String,
    val portalId: String,
    val id: String,
    val name: String,
    val description: String,
    val value: Int,
    val difficulty: Int,
    val secret: Boolean,
    val unlocked: Boolean,
    val iconUrl: String,
    val iconPath: String,
    val badgeOrder: Long,
    val updatedAt: Long
)
