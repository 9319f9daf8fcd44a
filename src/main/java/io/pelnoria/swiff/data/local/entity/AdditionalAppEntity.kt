/*
 * Room entity for the additional_apps table, where each row is tied to one custom_games row
 * through gameId.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a game cascades to its rows here, and the unique gameId-name index allows each name at
 * most once within a game.
 */
@Entity(
    tableName = "additional_apps",
    foreignKeys = [
        ForeignKey(
            entity = CustomGameEntity::class,
            parentColumns = ["id"],
            childColumns = ["gameId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("gameId"), Index(value = ["gameId", "name"], unique = true)],
)
data class AdditionalAppEntity(
    @PrimaryKey val id: String,
    val gameId: String,
    val name: String,
    val applicationPath: String,
    val launchCommand: String,
)
