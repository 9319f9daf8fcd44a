/*
 * Room row for table games, one per string id, holding the game's metadata plus two cached
 * columns, nsfw and searchText. These are computed from tags and the searchable fields only when
 * the constructor is called without them.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import io.pelnoria.swiff.domain.isNsfwContent
import io.pelnoria.swiff.domain.searchIndexText

/**
 * The index on nsfw lets queries filter by that flag without scanning every row.
 */
@Entity(tableName = "games",  indices = [Index(value = ["nsfw"])])
data class GameEntity(
    @PrimaryKey val id: String,
    val title: String,
    val alternateTitles: List<String>,
    val description: String,
    val developer: String,
    val publisher: String,
    val series: String,
    val library: String,
    val platform: String,
    val playMode: String,
    val releaseDate: String,
    val tags: List<String>,
    val source: String,
    val launchCommand: String,
    val applicationPath: String,
    val logoUrl: String,
    val screenshotUrl: String,
    val dateAdded: String,
    val dateModified: String,
    val activeDataId: Int?,
    val zipped: Boolean? = null,
    // Denormalised caches derived from the other fields.
    @ColumnInfo(defaultValue = "0")
    val nsfw: Boolean = isNsfwContent(tags),
    /** Search index text built from the searchable fields. */
    @ColumnInfo(defaultValue = "")
    val searchText: String = searchIndexText(buildList {
        /**
         * copy() keeps current values as its defaults, so copying with new tags or titles keeps
         * the old nsfw and searchText unless they are passed too.
         */
        add(title)
        addAll(alternateTitles)
        add(developer)
        add(publisher)
        add(series)
        add(playMode)
        addAll(tags)
    }),
)
