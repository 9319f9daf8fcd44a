/*
 * Keeps user playlists in two stores: rows in the local database and one JSON file per playlist,
 * named by its id, under the app's "playlists" directory. syncUserPlaylists rebuilds the user rows
 * from those files. Every edit goes through save, which writes the database row and then rewrites
 * the file. json builds the text used both for those files and for exports to a chosen Uri.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PlaylistRepository(
    private val context: Context,
    val database: SwiffDatabase,
    private val apiClient: FlashpointApiClient,
) {
    /**
     * removeGameFromAll reads a single snapshot of this same DAO query through first().
     */
    val userPlaylists: Flow<List<PlaylistEntity>> = database.playlistDao().observeUser()

    suspend fun syncUserPlaylists(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val directory = context.filesDir.resolve("playlists").apply { mkdirs() }
            // If listFiles returns null, the list is empty, so every user row except the
            // placeholder id is removed. Files for which parsePlaylistFile returns null are
            // skipped.
            val parsed = directory.listFiles()
                ?.filter { it.isFile && it.extension.equals("json", ignoreCase = true) }
                ?.mapNotNull { apiClient.parsePlaylistFile(it, "user") }
                .orEmpty()
            // Rows are upserted before the delete, so every parsed id exists when the ids to keep
            // are applied.
            database.playlistDao().upsertAll(parsed)
            // A placeholder id keeps the list of ids to keep from being empty.
            database.playlistDao().deleteUsersExcept(parsed.map(PlaylistEntity::id).ifEmpty { listOf("") })
        }
    }

    suspend fun create(title: String, author: String): Result<PlaylistEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // A random UUID gives each playlist a distinct file name. A blank author is replaced
            // with a default.
            PlaylistEntity(
                id = UUID.randomUUID().toString(),
                title = title.trim(),
                description = "",
                author = author.ifBlank { "You!" },
                library = "arcade",
                icon = "",
                gameIds = emptyList(),
                origin = "user",
            ).also { save(it) }
        }
    }

    suspend fun save(playlist: PlaylistEntity): PlaylistEntity = withContext(Dispatchers.IO) {
        // Origin is always set to "user", so the "likes" branch in json never applies to files
        // written through save.
        val cleaned = playlist.copy(
            title = playlist.title.trim(),
            author = playlist.author.trim(),
            description = playlist.description.trim(),
            library = playlist.library.ifBlank { "arcade" },
            origin = "user",
        )
        // The row is written before the file. If writeFile throws, the database has already
        // changed. save catches nothing, so its callers' runCatching turns the throw into a failed
        // Result.
        database.playlistDao().upsert(cleaned)
        writeFile(cleaned)
        cleaned
    }

    suspend fun addGames(id: String, gameIds: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            val playlist = requireNotNull(database.playlistDao().find(id))
            // distinct keeps each id's first position, so [a, b] plus [b, c] becomes [a, b, c]. A
            // missing playlist makes requireNotNull throw, which becomes a failed Result.
            save(playlist.copy(gameIds = (playlist.gameIds + gameIds).distinct()))
        }
    }

    suspend fun removeGames(id: String, gameIds: Set<String>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            val playlist = requireNotNull(database.playlistDao().find(id))
            save(playlist.copy(gameIds = playlist.gameIds.filterNot(gameIds::contains)))
        }
    }

    suspend fun removeGameFromAll(gameId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Each matching playlist is saved on its own. A failure partway through leaves the
            // earlier saves in place.
            database.playlistDao().observeUser().first()
                .filter { gameId in it.gameIds }
                .forEach { save(it.copy(gameIds = it.gameIds.filterNot { item -> item == gameId })) }
        }
    }

    suspend fun delete(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            database.playlistDao().delete(id)
            // The Boolean from File.delete is ignored, so a missing file does not cause a failure.
            context.filesDir.resolve("playlists").resolve("$id.json").delete()
        }
    }

    suspend fun export(playlist: PlaylistEntity, uri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Mode "wt" truncates the target before writing. A null stream fails in requireNotNull
            // and is returned as a failed Result.
            context.contentResolver.openOutputStream(uri, "wt").use { stream ->
                requireNotNull(stream).bufferedWriter().use {
                    it.write(json(playlist))
                }
            }
        }
    }

    private fun writeFile(playlist: PlaylistEntity) {
        context.filesDir.resolve("playlists").apply { mkdirs() }
            .resolve("${playlist.id}.json").writeText(json(playlist))
    }

    fun json(entity: PlaylistEntity): String {
        // The "likes" playlist gets a heart icon embedded as an SVG data URI.
        val icon = if (entity.origin == "likes") {
            "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(
                "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 512 512\"><path fill=\"#FFBAAC\" d=\"M256 448 72 264C-24 168 40 32 160 64c40 11 72 43 96 76 24-33 56-65 96-76 120-32 184 104 88 200Z\"/></svg>"
                    .toByteArray(),
            )
        } else {
            entity.icon
        }
        // Each game becomes an entry with a 1-based id and a 0-based order. For example, [x, y]
        // gives {id 1, order 0, gameId x} and {id 2, order 1, gameId y}.
        val playlistGames = buildJsonArray {
            entity.gameIds.forEachIndexed { index, gameId ->
                add(
                    buildJsonObject {
                        put("id", index + 1)
                        put("playlistId", entity.id)
                        put("order", index)
                        put("notes", "")
                        put("gameId", gameId)
                    },
                )
            }
        }
        return buildJsonObject {
            put("id", entity.id)
            put("games", playlistGames)
            put("title", entity.title)
            put("description", entity.description)
            put("author", entity.author)
            put("icon", icon)
            put("library", entity.library)
            // Every playlist is written with extreme set to false.
            put("extreme", false)
        }.toString()
    }
}
