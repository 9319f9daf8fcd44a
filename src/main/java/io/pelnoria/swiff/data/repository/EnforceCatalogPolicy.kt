/*
 * Applies catalog removals to the local database: removed ids are taken out of promoted playlists
 * and game-of-the-day rows, games matching the caller's clauses are deleted unless installed, and
 * NSFW tags are dropped.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.domain.NSFW_TAGS

internal suspend fun GameRepository.enforceCatalogPolicy(
    removedIds: Set<String>,
    clauses: String,
    values: Array<String>
) {
    if (removedIds.isNotEmpty()) {
        // Strip removed games from promoted playlists, then from game-of-the-day entries
        database.playlistDao().promoted().forEach { playlist ->
            database.playlistDao().upsert(
                playlist.copy(
                    gameIds = playlist.gameIds.filter { it !in removedIds }
                )
            )
        }
        database.gotdDao().deleteByIds(removedIds.toList())
    }

    // The clauses string is inserted verbatim into the SQL, and values binds its placeholders in
    // order.
    database.openHelper.writableDatabase.execSQL(
        "DELETE FROM games WHERE id NOT IN " +
            "(SELECT gameId FROM download_state WHERE status = 'installed') " +
            "AND ($clauses)",
        values
    )

    // Both sides are lowercased, so a stored tag named 'Foo' matches the entry 'foo'.
    NSFW_TAGS.forEach { name ->
        database.openHelper.writableDatabase.execSQL(
            "DELETE FROM tags WHERE lower(name) = ?",
            arrayOf(name.lowercase())
        )
    }
}
