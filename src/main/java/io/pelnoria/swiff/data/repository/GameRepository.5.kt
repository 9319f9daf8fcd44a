package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.isNsfwContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class GameRepository(
    private val database: SwiffDatabase,
    private val settingsRepository: SettingsRepository
) {

    /** Presentation-ready playlist shelves. */
    fun observePlaylistShelves(): Flow<List<GameShelfData>> =
        combine(
            database.playlistDao().observeAll(),
            settingsRepository.getSettings()
        ) { playlists, settings ->
            val promotedPlaylists = playlists.filter { it.origin == "promoted" }
            val allGameIds = promotedPlaylists
                .flatMap { it.gameIds }
                .distinct()
            if (allGameIds.isEmpty()) return@combine emptyList()

            // The database read runs on IO here because this flow has no flowOn.
            val byId = withContext(Dispatchers.IO) {
                gamesByIds(allGameIds)
            }
                .filterNot { settings.hideNsfwContent && isNsfwContent(it.tags) }
                .associateBy { it.id }

            promotedPlaylists.mapNotNull { pl ->
                val games = pl.gameIds.mapNotNull { byId[it] }
                // Playlists with no visible games are dropped, not shown empty.
                if (games.isEmpty()) return@mapNotNull null
                // totalCount counts every listed id, including games that are hidden or not stored
                // locally.
                GameShelfData(
                    id = "playlist:${pl.id}",
                    title = pl.title,
                    description = pl.description,
                    author = pl.author,
                    icon = pl.icon,
                    games = games,
                    totalCount = pl.gameIds.size
                )
            }
        }

    /**
     * Cheap Home-shelf version of [observePlaylistShelves]. It reads light game card
     * rows for the first playlist entries only and keeps a short preview per playlist.
     */
    fun observeHomePlaylistShelves(): Flow<List<GameShelfData>> =
        combine(
            database.playlistDao().observeAll(),
            settingsRepository.getSettings()
        ) { playlists, settings ->
            val promotedPlaylists = playlists.filter { it.origin == "promoted" }
            // Duplicate ids across playlists are fetched once.
            val homeIds = promotedPlaylists
                .flatMap { it.gameIds.take(24) }
                .distinct()
            if (homeIds.isEmpty()) return@combine emptyList()

            // Ids are queried in batches of 900 so each lookup stays below SQLite's limit on bound
            // parameters in one statement.
            val byId = homeIds.chunked(900)
                .flatMap { database.gameDao().gameCardsByIds(it) }
                .filter { it.platform in DeviceArchitecture.visiblePlatformIds }
                .map { row ->
                    GameEntity(
                        row.id,
                        row.title,
                        emptyList(),
                        "",
                        row.developer,
                        row.publisher,
                        "",
                        "",
                        row.platform,
                        "",
                        "",
                        row.tags,
                        "",
                        "",
                        "",
                        row.logoUrl,
                        "",
                        "",
                        "",
                        null
                    )
                }
                .filterNot { settings.hideNsfwContent && isNsfwContent(it.tags) }
                .associateBy { it.id }

            promotedPlaylists.mapNotNull { pl ->
                val allGames = pl.gameIds.mapNotNull { byId[it] }
                // Only the first 24 ids per playlist were read, so totalCount counts visible games
                // among them. For example, 30 ids with 20 visible in the first 24 give 8 games and
                // totalCount 20.
                val games = allGames.take(8)
                if (games.isEmpty()) return@mapNotNull null
                GameShelfData(
                    id = "playlist:${pl.id}",
                    title = pl.title,
                    description = pl.description,
                    author = pl.author,
                    icon = pl.icon,
                    games = games,
                    totalCount = allGames.size
                )
            }
        }.flowOn(Dispatchers.IO)


    /** Refreshes the game's details unless the cached entry already has a launch command. */
    suspend fun refreshGameDetailsIfIncomplete(gameId: String): kotlin.Result<Unit> {
        val cached = database.gameDao().gamesByIds(listOf(gameId)).firstOrNull()
        // A missing row or a blank launch command both trigger a refresh.
        return if (cached == null || cached.launchCommand.isBlank()) refreshGameDetails(gameId)
        else kotlin.Result.success(Unit)
    }
}
