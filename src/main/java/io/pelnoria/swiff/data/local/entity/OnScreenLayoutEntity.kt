/*
 * Room entity storing named on-screen layouts keyed by string id, with all their elements
 * serialized into one JSON text column.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "onscreen_layouts")
data class OnScreenLayoutEntity(
    @PrimaryKey val id: String,
    val name: String,
    val elementsJson: String,
    val createdAt: Long,
    val updatedAt: Long,
    val gameId: String = "",
)
