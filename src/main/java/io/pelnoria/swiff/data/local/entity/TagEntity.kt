/*
 * Room entity of tags; the name key allows one row per tag.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tags")
data class TagEntity(
    @PrimaryKey val name: String,
    val category: String,
)
