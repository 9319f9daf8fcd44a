package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GameRepository(
    private val context: Context,
    private val database: SwiffDatabase,
    private val apiClient: FlashpointApiClient,
    private val settingsRepository: SettingsRepository,
    private val newgroundsRepository: NewgroundsRepository,
    private val gameIdentityMergeRepository: GameIdentityMergeRepository
) {
    /**
     * Copies the bundled playlist JSON files from the assets into [root]/playlists,
     * then parses every JSON file in that directory and saves the playlists.
     */
    private suspend fun syncPlaylists(
        root: File,
        onProgress: suspend (String) -> Unit
    ) {
        val dir = root.resolve("playlists")
        dir.mkdirs()
        onProgress("Loading playlists")

        // Each bundled file overwrites any file of the same name in the playlists directory on
        // every sync.
        val copyResult: Result<Unit> = try {
            val names = context.assets.list("playlists").orEmpty()
            names
                .filter { it.endsWith(".json", ignoreCase = true) }
                .forEach { name ->
                    context.assets.open("playlists/$name").use { input ->
                        dir.resolve(name).outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            Result.success(Unit)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
        // A copy failure is only logged. Parsing still goes on with whatever JSON files already
        // sit in the directory.
        copyResult.onFailure { error ->
            Log.e("Database", "Bundled playlists sync failed: ${error.message}", error)
        }

        // listFiles returns null when the directory can't be read, which yields an empty list.
        // Files that parsePlaylistFile maps to null are dropped.
        val playlists = dir
            .listFiles()
            ?.filter { it.isFile && it.extension.equals("json", ignoreCase = true) }
            .orEmpty()
            .mapNotNull { file ->
                apiClient.parsePlaylistFile(file)
            }

        database.playlistDao().upsertAll(playlists)
        Log.d("Database", "Saved playlists=${playlists.size}")
    }

    /**
     * Volatile so a write on one thread is seen by readers on other threads.
     */
    @Volatile private var searchIndexComplete = false

    /**
     * Full-text search over games_fts with the catalog filters applied.
     * Returns an empty list when the query fails.
     */
    private suspend fun indexedCandidates(
        frag: String,
        filter: CatalogFilter,
        limit: Int,
        nsfwFilterEnabled: Boolean
    ): List<GameEntity> {
        // Without any platform nothing can match, so no query is run.
        if (filter.platforms.isEmpty()) return emptyList()

        // Args must follow placeholder order in the final SQL: MATCH text, then column filters,
        // then tags, then LIMIT. The join adds no placeholders.
        val predicates = mutableListOf("games_fts MATCH ?")
        val args = mutableListOf<Any>(frag)
        val searchJoin = if (filter.installed) {
            "INNER JOIN download_state ON games.id = download_state.gameId " +
                "AND download_state.status = 'installed'"
        } else {
            ""
        }
        indexedCandidatesColumn(predicates, args, "platform", filter.platforms)
        indexedCandidatesColumn(predicates, args, "developer", filter.developers)
        indexedCandidatesColumn(predicates, args, "publisher", filter.publishers)
        indexedCandidatesColumn(predicates, args, "series", filter.series)
        indexedCandidatesColumn(predicates, args, "playMode", filter.playModes)
        if (filter.tags.isNotEmpty()) {
            // Tag clauses are joined with AND, so a game must carry every selected tag.
            val tagSql = filter.tags.joinToString(" AND ", prefix = "(", postfix = ")") {
                indexedTagClause(this, it)
            }
            predicates += tagSql
            // Each tag clause has four placeholders.
            filter.tags.forEach { tag ->
                args += List(4) { tag }
            }
        }
        if (nsfwFilterEnabled) predicates.add("games.nsfw = 0")

        // The FTS docid equals the games rowid. Shorter titles rank first.
        val joinSql = "SELECT games.* FROM games_fts " +
            "JOIN games ON games.rowid = games_fts.docid " +
            "${searchJoin} WHERE ${predicates.joinToString(" AND ")} " +
            "ORDER BY length(games.title) LIMIT ?"
        args += limit

        // Any query error yields an empty list rather than an exception.
        return try {
            database.gameDao().filteredGames(SimpleSQLiteQuery(joinSql, args.toTypedArray()))
        } catch (error: Throwable) {
            Log.e("Database", "Indexed search failed, falling back: ${error.message}", error)
            emptyList()
        }
    }

    // ──────── Catalog filters ─────────────────────────────────────────────────

    /**
     * Filtered + paginated catalog query that runs entirely in SQL (LIMIT/OFFSET pushed down).
     * Does NOT perform fuzzy client-side matching.
     */
    suspend fun filteredCatalogPage(
        filter: CatalogFilter,
        limit: Int,
        offset: Int,
        nsfwFilterEnabled: Boolean
    ): List<GameEntity> {
        // Without any platform nothing can match, so no query is run.
        if (filter.platforms.isEmpty()) return emptyList()
        val predicates = mutableListOf<String>()
        val args = mutableListOf<Any>()
        val searchJoin = if (filter.installed) {
            "INNER JOIN download_state ON games.id = download_state.gameId " +
                "AND download_state.status = 'installed'"
        } else {
            ""
        }
        filteredCatalogPageColumn(predicates, args, "platform", filter.platforms)
        filteredCatalogPageColumn(predicates, args, "developer", filter.developers)
        filteredCatalogPageColumn(predicates, args, "publisher", filter.publishers)
        filteredCatalogPageColumn(predicates, args, "series", filter.series)
        filteredCatalogPageColumn(predicates, args, "playMode", filter.playModes)
        if (filter.tags.isNotEmpty()) {
            val tagSql = filter.tags.joinToString(" AND ", prefix = "(", postfix = ")") {
                filteredTagClause(this, it)
            }
            predicates += tagSql
            // Each tag clause has four placeholders.
            filter.tags.forEach { tag ->
                args += List(4) { tag }
            }
        }
        if (nsfwFilterEnabled) predicates.add("games.nsfw = 0")

        val sql = "SELECT games.* FROM games " +
            "${searchJoin} WHERE ${predicates.joinToString(" AND ")} " +
            "ORDER BY games.title COLLATE NOCASE LIMIT ? OFFSET ?"
        // LIMIT then OFFSET, matching the last two placeholders. For example, limit 50 and offset
        // 100 returns rows 101 to 150.
        args += limit
        args += offset
        // Unlike indexedCandidates, query errors propagate to the caller.
        return database.gameDao().filteredGames(SimpleSQLiteQuery(sql, args.toTypedArray()))
    }

    suspend fun enforceCatalogPolicy() {
        withContext(Dispatchers.IO) {
        }
    }

    fun observeGamesByIds(
        gameIds: List<String>
    ): Flow<List<GameEntity>> {
        // distinctBy keeps the first row for each id, so each game appears once even when the
        // query returns it more than once.
        return database.gameDao()
            .observeGamesByIds(gameIds)
            .map { games -> games.distinctBy { it.id } }
    }

}
