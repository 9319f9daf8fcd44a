/*
 * Keeps the local Room game catalog in step with the Flashpoint API and answers the app's catalog
 * queries from it. A sync starts in syncDatabaseModules. It picks a time window and resumable
 * shard cursors and hands the sharded metadata download to runMetadataBatchSync. It then reapplies
 * platform overrides, merges Newgrounds imports, and saves tags, Game of the Day entries and
 * playlists. Only after all of that does it record each platform's sync time and readiness. Most
 * reads go through the DAOs restricted to DeviceArchitecture.visiblePlatformIds. Search pairs a
 * full-text candidate query with client-side rescoring, and custom metadata rows hold platform
 * overrides that are written back over the games rows after imports and detail refreshes.
 */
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
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import kotlinx.coroutines.flow.first
import io.pelnoria.swiff.domain.isNsfwContent
import io.pelnoria.swiff.domain.NSFW_TAGS
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import io.pelnoria.swiff.domain.CatalogSearchDocument
import io.pelnoria.swiff.domain.CatalogSearchQuery
import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.domain.parseCatalogSearch
import io.pelnoria.swiff.domain.scoreCatalogSearch
import io.pelnoria.swiff.domain.searchMatchClause
import io.pelnoria.swiff.data.local.entity.TagEntity
import kotlin.math.max
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random
import io.pelnoria.swiff.data.local.entity.GotdEntity

/**
 * Number of ids taken from the start of each promoted playlist for the Home shelves. A playlist
 * whose first 24 ids are all missing or hidden gets no Home shelf, even if later ids would
 * resolve.
 */
private const val HOME_SHELF_CANDIDATES = 24

/** Lower bound of [shard] when the first 32 bits of the UUID space are split
 *  into [total] equal parts, as a lowercase UUID; at or past [total], the
 *  highest UUID. */
internal fun shardBoundary(shard: Int, total: Int): String =
    if (shard >= total) "ffffffff-ffff-ffff-ffff-ffffffffffff"
    else ((shard.toLong() shl 32) / total).toString(16).padStart(8, '0') +
        "-0000-0000-0000-000000000000"

/**
 * Number of parallel metadata readers, each over its own slice of the id
 * space (see [shardBoundary]).
 */
private const val METADATA_SHARDS = 4

/**
 * Minimum gap between checkpoint saves in runMetadataBatchSync. Batches that finish sooner only
 * update the in-memory cursors, and the final save after the loop stores whatever the last
 * throttled save missed.
 */
internal const val CHECKPOINT_INTERVAL_MILLIS = 3_000L

/**
 * Apart from the cached searchIndexComplete flag, all state lives in database and
 * settingsRepository. apiClient supplies remote lists and details, newgroundsRepository the extra
 * Newgrounds launch entry, and identityMergeRepository the merge run after an import.
 */
class GameRepository(
    private val context: Context,
    internal val database: SwiffDatabase,
    internal val apiClient: FlashpointApiClient,
    internal val settingsRepository: SettingsRepository,
    private val newgroundsRepository: NewgroundsRepository,
    private val identityMergeRepository: GameIdentityMergeRepository
) {
    /**
     * Copies the bundled playlist JSON files from the assets into [root]/playlists,
     * then parses every JSON file in that directory and saves the playlists.
     */
    private suspend fun syncPlaylists(
        root: File,
        onProgress: suspend (String) -> Unit
    ) {
        // Bundled files are copied into this folder and then the whole folder is parsed, so JSON
        // files left there by earlier runs are saved again as well.
        val dir = root.resolve("playlists")
        dir.mkdirs()
        onProgress("Loading playlists")

        // Copy failures are logged and swallowed so the files already in the folder still get
        // parsed. Cancellation is rethrown so the sync can still be stopped.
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
        copyResult.onFailure { error ->
            Log.e("Database", "Bundled playlists sync failed: ${error.message}", error)
        }

        // A null result from listFiles becomes an empty list, and files for which
        // parsePlaylistFile returns null are skipped.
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

    @Volatile private var searchIndexComplete = false

    /**
     * Full-text search over games_fts with the catalog filters applied.
     * Returns null when the query fails.
     */
    private suspend fun indexedCandidates(
        frag: String,
        filter: CatalogFilter,
        limit: Int,
        nsfwFilterEnabled: Boolean
    ): List<GameEntity>? {
        // With no selected platforms this returns an empty list, not null, so searchGames does not
        // fall back to broadSearch either.
        if (filter.platforms.isEmpty()) return emptyList()

        // Placeholders and args are appended in the same order: MATCH first, then platform,
        // developer, publisher, series, play mode, tags, and finally LIMIT. Any reordering binds
        // values to the wrong placeholders. The NSFW and installed conditions carry no
        // placeholder.
        val predicates = mutableListOf("games_fts MATCH ?")
        val args = mutableListOf<Any>(frag)
        // The inner join keeps only games that have a download_state row with status installed;
        // games without such a row drop out.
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
            // Tag clauses are joined with AND, so a game must carry every selected tag. For
            // example, tags {puzzle, arcade} give (cond AND cond) with eight bound args.
            val tagSql = filter.tags.joinToString(" AND ", prefix = "(", postfix = ")") {
                indexedTagClause(this, it)
            }
            predicates += tagSql
            // Each tag clause has four placeholders.
            filter.tags.forEach { tag ->
                args.addAll(List(4) { tag })
            }
        }
        if (nsfwFilterEnabled) predicates.add("games.nsfw = 0")

        // FTS rows join back to games through docid = rowid. Ordering by title length means
        // shorter titles fill the limit first, before searchGames rescores them.
        val joinSql = "SELECT games.* FROM games_fts " +
            "JOIN games ON games.rowid = games_fts.docid " +
            "${searchJoin} WHERE ${predicates.joinToString(" AND ")} " +
            "ORDER BY length(games.title) LIMIT ?"
        args += limit

        // Any query error yields null, so searchGames falls back to the broad query.
        return try {
            database.gameDao().filteredGames(SimpleSQLiteQuery(joinSql, args.toTypedArray()))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Log.e("Database", "Indexed search failed, falling back: ${error.message}", error)
            null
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
        // Builds the same predicates as indexedCandidates but without the MATCH term. Here a query
        // error is not caught and reaches the caller.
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
                args.addAll(List(4) { tag })
            }
        }
        if (nsfwFilterEnabled) predicates.add("games.nsfw = 0")

        // Sorted case-insensitively by title, with paging done in SQL. For example, limit 50 and
        // offset 100 return the third page of 50.
        val sql = "SELECT games.* FROM games " +
            "${searchJoin} WHERE ${predicates.joinToString(" AND ")} " +
            "ORDER BY games.title COLLATE NOCASE LIMIT ? OFFSET ?"
        args += limit
        args += offset
        return database.gameDao().filteredGames(SimpleSQLiteQuery(sql, args.toTypedArray()))
    }

    /**
     * Collects the ids of games matching any NSFW tag and passes them, with the same SQL fragment
     * and arguments, to the overload that takes them. Runs on Dispatchers.IO because the cursor is
     * read straight from the SQLite helper.
     */
    suspend fun enforceCatalogPolicy() {
        withContext(Dispatchers.IO) {
            // The games carrying an NSFW tag; blank entries would match untagged games, so they
            // are left out. Each tag fills the four placeholders of its condition.
            val tags = NSFW_TAGS.filter(String::isNotBlank)
            val clauses = tags.joinToString(" OR ") { tagCondition("tags") }
            val values = tags.flatMap { tag -> List(4) { tag } }.toTypedArray()
            // Installed games are never collected, whatever their tags.
            val removedIds = database.openHelper.readableDatabase.query(
                "SELECT id FROM games WHERE id NOT IN " +
                    "(SELECT gameId FROM download_state WHERE status = 'installed') AND ($clauses)",
                values,
            ).use { cursor -> buildSet { while (cursor.moveToNext()) add(cursor.getString(0)) } }
            enforceCatalogPolicy(removedIds, clauses, values)
        }
    }

    fun observeGamesByIds(
        gameIds: List<String>
    ): Flow<List<GameEntity>> {
        // distinctBy keeps the first row for each id, so each game appears once even when the
        // query returns it more than once. Games on platforms hidden on this device are dropped.
        return ObserveGamesByIdsFlow(database.gameDao()
            .observeGamesByIds(gameIds)
            .map { games -> games.distinctBy { it.id } })
    }

    /**
     * The getters below pass visiblePlatformIds, so games on hidden platforms are left out. Custom
     * metadata, additional apps, game data and observeGameCount take no such filter.
     */
    fun observeGames(query: String, limit: Int): Flow<List<GameEntity>> =
        database.gameDao().search(query, limit, DeviceArchitecture.visiblePlatformIds)
    fun observeAllGames(): Flow<List<GameEntity>> =
        database.gameDao().observeGames(DeviceArchitecture.visiblePlatformIds)
    fun observeGamesByLibrary(libraryId: String): Flow<List<GameEntity>> =
        database.gameDao().observeGamesByLibrary(libraryId, DeviceArchitecture.visiblePlatformIds)
    fun observeInstalledGames(): Flow<List<GameEntity>> =
        database.gameDao().observeInstalledGames(DeviceArchitecture.visiblePlatformIds)
    fun observeGame(gameId: String): Flow<GameEntity?> =
        database.gameDao().observeGame(gameId, DeviceArchitecture.visiblePlatformIds)
    fun observeCustomMetadata(gameId: String): Flow<CustomMetadataEntity?> =
        database.customMetadataDao().observe(gameId)
    suspend fun customMetadata(gameId: String): CustomMetadataEntity? =
        database.customMetadataDao().find(gameId)
    fun observeAllCustomMetadata(): Flow<List<CustomMetadataEntity>> =
        database.customMetadataDao().observeAll()
    fun observeAdditionalApps(gameId: String): Flow<List<io.pelnoria.swiff.data.local.entity.AdditionalAppEntity>> =
        database.additionalAppDao().observeForGame(gameId)
    fun observeGameData(gameId: String): Flow<List<GameDataEntity>> =
        database.gameDataDao().observeForGame(gameId)
    fun observeCatalogGameCount(): Flow<Int> =
        database.gameDao().observeCatalogGameCount(DeviceArchitecture.visiblePlatformIds)
    fun observeHasCatalogGames(): Flow<Boolean> =
        database.gameDao().observeHasCatalogGames(DeviceArchitecture.visiblePlatformIds)
    fun observeGameCount(platform: CatalogPlatform): Flow<Int> =
        database.gameDao().observeGameCountByPlatform(platform.id)

    suspend fun findGame(gameId: String): GameEntity? =
        database.gameDao().findGame(gameId, DeviceArchitecture.visiblePlatformIds)
    suspend fun additionalApps(gameId: String): List<io.pelnoria.swiff.data.local.entity.AdditionalAppEntity> =
        database.additionalAppDao().forGame(gameId)
    suspend fun gameData(gameId: String): List<GameDataEntity> =
        database.gameDataDao().forGame(gameId)
    suspend fun findAdditionalApp(
        gameId: String,
        appId: String,
    ): io.pelnoria.swiff.data.local.entity.AdditionalAppEntity? =
        database.additionalAppDao().findForGame(gameId, appId)
    suspend fun findGameData(gameId: String, dataId: Int): GameDataEntity? =
        database.gameDataDao().findForGame(gameId, dataId)
    suspend fun findLatestGameData(gameId: String): GameDataEntity? =
        database.gameDataDao().findLatestForGame(gameId)

    suspend fun removeAdditionalApp(gameId: String, appId: String) {
        database.additionalAppDao().deleteForGame(gameId, appId)
    }

    suspend fun saveCustomMetadata(entity: CustomMetadataEntity) {
        val existing = database.customMetadataDao().find(entity.gameId)
        // Keep a previously stored platform override when the new entry has none
        val merged = if (entity.platform.isBlank() && existing?.platform?.isNotBlank() == true) {
            entity.copy(platform = existing.platform)
        } else {
            entity
        }
        database.customMetadataDao().upsert(merged)
    }

    /**
     * Writes the override to custom metadata first and then to the games row. The metadata copy is
     * what applyPlatformOverrides and refreshGameDetails write back after new catalog rows are
     * stored.
     */
    suspend fun setGamePlatform(gameId: String, platform: CatalogPlatform) {
        val existing = database.customMetadataDao().find(gameId)
        // A new row starts with only gameId and a timestamp. An existing row keeps its other
        // fields, and only platform and updatedAt change.
        val updated = (existing ?: CustomMetadataEntity(gameId = gameId, updatedAt = System.currentTimeMillis())).copy(
            platform = platform.id,
            updatedAt = System.currentTimeMillis(),
        )
        database.customMetadataDao().upsert(updated)
        database.gameDao().setPlatform(gameId, platform.id)
    }

    /**
     * Called after each metadata import so that every stored override is written back onto its
     * games row.
     */
    private suspend fun applyPlatformOverrides() {
        val overrides = database.customMetadataDao().withPlatformOverride()
        overrides.forEach { metadata ->
            database.gameDao().setPlatform(metadata.gameId, metadata.platform)
        }
        if (overrides.isNotEmpty()) {
            Log.d("Database", "Reapplied ${overrides.size} platform overrides")
        }
    }

    /**
     * A null from refreshApplication means there is nothing to store or remove. With the
     * integration setting off, the entry with the returned id is deleted instead of stored, so
     * switching the setting off clears it on the next refresh.
     */
    suspend fun refreshNewgroundsApplication(entity: GameEntity) {
        val application = newgroundsRepository.refreshApplication(entity) ?: return
        val settings = settingsRepository.settings.first()
        if (settings.newgroundsGamesIntegration) {
            database.additionalAppDao().upsertAll(listOf(application))
        } else {
            removeAdditionalApp(entity.id, application.id)
        }
    }

    /**
     * The NSFW choice reaches SQL as 1 or 0, and the rows are then checked again with
     * isNsfwContent on their tags. The four lookups below follow the same pattern.
     */
    suspend fun gamesWithTag(tag: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesWithTag(
            tag, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByDeveloper(developer: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByDeveloper(
            developer, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByPublisher(publisher: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByPublisher(
            publisher, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesBySeries(series: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesBySeries(
            series, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByPlayMode(playMode: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByPlayMode(
            playMode, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    /**
     * Ids are deduplicated first; for example, 2,000 distinct ids become queries of 900, 900 and
     * 200. The platform visibility check runs in Kotlin after the rows come back.
     */
    suspend fun gamesByIds(ids: List<String>): List<GameEntity> {
        // Query in chunks so each statement stays below the bind-parameter limit.
        return ids.distinct().chunked(900).flatMap { chunk ->
            database.gameDao().gamesByIds(chunk)
        }.filter { it.platform in DeviceArchitecture.visiblePlatformIds }
    }

    /** Presentation-ready playlist shelves. */
    fun observePlaylistShelves(): Flow<List<GameShelfData>> =
        combine(
            database.playlistDao().observeAll(),
            settingsRepository.settings
        ) { playlists, settings ->
            val promotedPlaylists = playlists.filter { it.origin == "promoted" }
            // Ids are deduplicated across all promoted playlists so each shared game is loaded
            // once.
            val allGameIds = promotedPlaylists
                .flatMap { it.gameIds }
                .distinct()
            // With no promoted ids there are no shelves, and no database read is made.
            if (allGameIds.isEmpty()) return@combine emptyList()

            // Switches to IO for the chunked lookup because this combine flow has no flowOn.
            val byId = withContext(Dispatchers.IO) {
                gamesByIds(allGameIds)
            }
                .filterNot { settings.hideNsfwContent && isNsfwContent(it.tags) }
                .associateBy { it.id }

            // Each shelf keeps its playlist's id order and drops ids that are missing, hidden or
            // filtered as NSFW. totalGameCount still counts every listed id, so it can exceed
            // games.size. A playlist left with no games produces no shelf.
            promotedPlaylists.mapNotNull { pl ->
                val games = pl.gameIds.mapNotNull { byId[it] }
                if (games.isEmpty()) return@mapNotNull null
                GameShelfData(
                    id = "playlist:${pl.id}",
                    title = pl.title,
                    description = pl.description,
                    author = pl.author,
                    icon = pl.icon,
                    games = games,
                    totalGameCount = pl.gameIds.size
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
            settingsRepository.settings
        ) { playlists, settings ->
            val promotedPlaylists = playlists.filter { it.origin == "promoted" }
            // Only the first HOME_SHELF_CANDIDATES ids of each playlist are loaded, then
            // deduplicated across playlists.
            val homeIds = promotedPlaylists
                .flatMap { it.gameIds.take(HOME_SHELF_CANDIDATES) }
                .distinct()
            if (homeIds.isEmpty()) return@combine emptyList()

            // Reads light card rows in chunks of 900. Only id, title, developer, publisher,
            // platform, tags and logoUrl come from the row; every other constructor position gets
            // an empty string, an empty list or null.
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

            // At most 8 games are shown. totalGameCount is the number of games resolved from the
            // candidate ids, so 24 candidates with 20 resolved gives 20, not the playlist's full
            // length.
            promotedPlaylists.mapNotNull { pl ->
                val allGames = pl.gameIds.mapNotNull { byId[it] }
                val games = allGames.take(8)
                if (games.isEmpty()) return@mapNotNull null
                GameShelfData(
                    id = "playlist:${pl.id}",
                    title = pl.title,
                    description = pl.description,
                    author = pl.author,
                    icon = pl.icon,
                    games = games,
                    totalGameCount = allGames.size
                )
            }
        }.flowOn(Dispatchers.IO)

    /** Refreshes the game's details unless the cached entry already has a launch command. */
    suspend fun refreshGameDetailsIfIncomplete(gameId: String): kotlin.Result<Unit> {
        // Reads through the DAO's gamesByIds, so a cached row on a hidden platform still counts.
        // No row, or a blank launchCommand, triggers the network fetch.
        val cached = database.gameDao().gamesByIds(listOf(gameId)).firstOrNull()
        return if (cached == null || cached.launchCommand.isBlank()) refreshGameDetails(gameId)
        else kotlin.Result.success(Unit)
    }

    // Fetches a single game's details and stores them with its additional apps and game data.
    suspend fun refreshGameDetails(gameId: String): Result<Unit> = try {
        // Null details mean the API had nothing for this id; the method still returns success and
        // changes nothing.
        val details = apiClient.fetchGameDetails(gameId)
        if (details != null) {
            // Keep the stored flags where the API returned none.
            val existing = database.gameDao().gamesByIds(listOf(gameId)).firstOrNull()
            val game = details.game.copy(
                activeDataId = details.game.activeDataId ?: existing?.activeDataId,
                zipped = details.game.zipped ?: existing?.zipped,
            )
            database.gameDao().upsertAll(listOf(game))

            // Overlay any user-set platform override onto the stored value.
            val customPlatform = database.customMetadataDao().find(gameId)?.platform?.takeIf { it.isNotBlank() }
            // This must come after the upsert, because the upserted copy keeps the platform the
            // API returned.
            if (customPlatform != null) database.gameDao().setPlatform(gameId, customPlatform)

            if (details.additionalApps.isNotEmpty()) database.additionalAppDao().upsertAll(details.additionalApps)
            if (details.gameData.isNotEmpty()) database.gameDataDao().upsertAll(details.gameData)

            // Passes details.game, not the merged copy, so the Newgrounds lookup sees the API's
            // values.
            refreshNewgroundsApplication(details.game)

            Log.d("Database", "Updated details for $gameId")
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.e("Database", "Game details refresh failed for $gameId: ${e.message}", e)
        Result.failure(e)
    }

    // Once no unindexed games remain, the result is cached and the DAO is not queried again.
    suspend fun searchIndexPending(): Boolean {
        if (searchIndexComplete) return false
        val hasUnindexed = database.gameDao().hasUnindexedGames()
        if (!hasUnindexed) searchIndexComplete = true
        return hasUnindexed
    }

    suspend fun searchGames(
        query: String,
        filter: CatalogFilter,
        limit: Int,
        offline: Boolean,
    ): List<GameEntity> {
        // offline, converted to 1 or 0, is passed as the DAO's nsfw argument and as
        // nsfwFilterEnabled to indexedCandidates.
        val walOff = if (offline) 1 else 0
        val parsed = parseCatalogSearch(query)
        // If no terms were parsed, blank input lists games through searchOnce with an empty query,
        // while non-blank input returns an empty list.
        if (parsed.terms.isEmpty()) {
            return if (query.isBlank()) {
                database.gameDao().searchOnce("", limit, walOff, filter.platforms)
            } else {
                emptyList()
            }
        }
        // MATCH is used only when at least one positive term yields a match clause and the index
        // has no pending games. A null expression, a pending index or a failed indexed query all
        // go to broadSearch. For example, terms space and invaders give invaders, the longest
        // word, cut to inva.
        val ftsQuery = matchExpression(parsed)?.takeUnless { searchIndexPending() }
        // Without a usable index, fall back to a broad query on a prefix of the longest term
        val candidates = ftsQuery?.let { indexedCandidates(it, filter, limit, offline) }
            ?: database.gameDao().broadSearch(
                query = parsed.positiveTerms
                    .flatMap { it.value.split(" ") }
                    .maxByOrNull(String::length)
                    .orEmpty()
                    .take(4),
                limit = limit,
                nsfw = walOff,
                platforms = filter.platforms,
            )
        // Candidates are rescored here and null scores dropped. Order: lower rank, fewer unmatched
        // title terms, earlier title position, shorter title, then title and id so ties sort stably.
        return candidates
            .asSequence()
            .mapNotNull { game ->
                scoreCatalogSearch(
                    parsed,
                    CatalogSearchDocument(
                        id = game.id,
                        title = game.title,
                        alternateTitles = game.alternateTitles,
                        developer = game.developer,
                        publisher = game.publisher,
                        series = game.series,
                        tags = game.tags,
                        platform = game.platform,
                        playMode = game.playMode,
                        source = game.source,
                        description = game.description,
                    ),
                )?.let { score -> game to score }
            }
            .sortedWith(
                SearchTitleComparator(SearchTitleLengthComparator(SearchTitlePositionComparator(
                    SearchUnmatchedTermsComparator(SearchRankComparator())
                )))
                    .thenBy { (game) -> game.id },
            )
            .take(limit)
            .map { it.first }
            .toList()
    }

    /**
     * Each positive term becomes one parenthesised clause, and clauses are joined by spaces, which
     * FTS reads as AND. Terms for which searchMatchClause returns null are skipped; if none
     * remain, the result is null.
     */
    private fun matchExpression(query: CatalogSearchQuery): String? =
        query.positiveTerms
            .mapNotNull { searchMatchClause(it.value) }
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" ") { "($it)" }

    /**
     * Matches one tag inside a list separated by char(31): the whole value, the first item, the
     * last item or a middle item. For the list a␟b␟c, tag b matches only the fourth form and tag a
     * only the second. The LIKE forms follow SQLite's LIKE, which ignores case for ASCII by
     * default.
     */
    private fun tagCondition(column: String): String =
        "($column COLLATE NOCASE = ? OR " +
            "$column LIKE ? || char(31) || '%' OR " +
            "$column LIKE '%' || char(31) || ? OR " +
            "$column LIKE '%' || char(31) || ? || char(31) || '%')"

    /** The tag test on games.tags for one selected tag; its four placeholders all take the tag. */
    private fun indexedTagClause(repository: GameRepository, tag: String): String =
        repository.tagCondition("games.tags")

    /**
     * Same condition as indexedTagClause; the caller binds the tag to its four placeholders.
     */
    private fun filteredTagClause(repository: GameRepository, tag: String): String =
        repository.tagCondition("games.tags")

    /** Adds "games.[column] IN (?, ...)" with [values] bound in order; no values adds nothing. */
    private fun indexedCandidatesColumn(
        predicates: MutableList<String>,
        args: MutableList<Any>,
        column: String,
        values: Set<String>,
    ) {
        if (values.isEmpty()) return
        // For example, values {A, B} add games.platform IN (?, ?) and the args A, B in the set's
        // iteration order.
        predicates += values.joinToString(", ", prefix = "games.$column IN (", postfix = ")") { "?" }
        args.addAll(values)
    }

    /**
     * Shares the IN-clause builder so both queries bind columns the same way.
     */
    private fun filteredCatalogPageColumn(
        predicates: MutableList<String>,
        args: MutableList<Any>,
        column: String,
        values: Set<String>,
    ) = indexedCandidatesColumn(predicates, args, column, values)

    suspend fun filterOptions(
        platformId: String,
        hideNsfw: Boolean
    ): FilterOptions {
        // The four value lists are each limited to platformId, the visible platforms and the NSFW
        // flag. Tags come from the whole tag table, not only from this platform.
        val hideNsfwInt = if (hideNsfw) 1 else 0
        val dao = database.gameDao()
        val developers = dao.developers(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val publishers = dao.publishers(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val series = dao.series(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val playModes = dao.playModes(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        // NSFW tags are only dropped when hiding is requested
        val tags = database.tagDao().tagNames()
            .filter { tag -> !hideNsfw || !isNsfwContent(listOf(tag)) }
        return FilterOptions(developers, publishers, series, playModes, tags)
    }

    /**
     * Returns true if the settings mark the platform's database as ready and the
     * local database contains at least one game for the given platform.
     */
    suspend fun isPlatformInitialized(platform: CatalogPlatform): Boolean {
        val settings = settingsRepository.settings.first()
        if (!settings.databaseReady(platform)) return false
        return database.gameDao().countGamesByPlatform(platform.id) > 0
    }

    /**
     * Wipes the rows, clears the platform's ready state and the sync checkpoint, then deletes
     * database/<lowercase id> under filesDir. An exception becomes a failed Result.
     */
    suspend fun deleteCatalog(platform: CatalogPlatform): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            wipeCatalog(platform)
            settingsRepository.clearDatabaseState(platform)
            settingsRepository.clearDbSyncCheckpoint()
            context.filesDir.resolve("database").resolve(platform.id.lowercase()).deleteRecursively()
        }
    }

    /** Wipe the catalogue rows (additional apps, game data, games) stored for a platform. */
    private suspend fun wipeCatalog(platform: CatalogPlatform) {
        // Additional apps and game data are deleted before the games rows.
        database.additionalAppDao().deleteCatalogByPlatform(platform.id)
        database.gameDataDao().deleteCatalogByPlatform(platform.id)
        database.gameDao().deleteCatalogByPlatform(platform.id)
    }

    /**
     * Wipe the catalog of every Flashpoint platform that is not yet initialized.
     */
    suspend fun wipePartialCatalogs() {
        // Calls isPlatformInitialized for each platform, so a platform marked ready in settings
        // but holding zero games is wiped as well.
        CatalogPlatform.flashpointPlatforms
            .filterNot { isPlatformInitialized(it) }
            .forEach { wipeCatalog(it) }
    }

    /**
     * Sync the database modules of [platform] together with every Flashpoint
     * peer that has already been initialized.
     *
     * When [includePeers] is false, no module is passed as enabled.
     */
    suspend fun syncDatabase(
        platform: CatalogPlatform,
        includePeers: Boolean,
        onLog: suspend (String) -> Unit
    ): Result<Int> {
        // The requested platform comes first in the linked set, followed by peers whose catalogs
        // are already initialized.
        val modules = linkedSetOf(platform)
        modules += platform.flashpointPeers.filter { isPlatformInitialized(it) }
        val default = modules.toSet()
        // enabled is passed as fullResync. With includePeers true, every module is re-imported
        // from scratch. With false, each module syncs from its last sync time, except modules that
        // were never initialized.
        val enabled = if (includePeers) default else emptySet()
        return syncDatabaseModules(default, enabled, onLog)
    }

    suspend fun syncDatabaseModules(
        requestedPlatforms: Set<CatalogPlatform>,
        fullResync: Set<CatalogPlatform>,
        onProgress: suspend (String) -> Unit
    ): Result<Int> {
        return try {
            val platforms = requestedPlatforms
            // An empty set, or any platform outside the Flashpoint list, fails the whole call
            // before any file or setting is touched.
            if (platforms.isEmpty() || !platforms.all { it in CatalogPlatform.flashpointPlatforms }) {
                throw IllegalStateException("No supported Flashpoint modules were selected")
            }
            val settings = settingsRepository.settings.first()
            Log.d("Database", "Starting Flashpoint database sync modules=${platforms.joinToString { it.id }} full=${fullResync.joinToString { it.id }}")
            val databaseDir = File(context.filesDir, "database")
            val batchDir = File(databaseDir, "batches")
            databaseDir.mkdirs()
            batchDir.mkdirs()
            // Batch files left from an interrupted run are removed; shard cursors come from the
            // settings checkpoint, not from these files.
            batchDir.listFiles()?.forEach { it.delete() }
            // A platform is imported from scratch when a full resync was requested or it was never initialized.
            val forceFullByPlatform = platforms.associateWith { it in fullResync || !isPlatformInitialized(it) }
            // The window starts at the oldest last-sync time among the modules, so one pass covers
            // them all, and any forced module drops it to 0. For example, last syncs of 5,000 and
            // 9,000 give 5,000; with one forced module the result is 0.
            val after = platforms.minOf { platform ->
                if (forceFullByPlatform[platform] == true) 0L else settings.lastDbSync(platform)
            }
            // A start of 0 becomes the plain date 1970-01-01 instead of a formatted epoch
            // timestamp.
            val afterIsoUtc = if (after <= 0L) "1970-01-01" else utcFromMillis(after)
            // A saved checkpoint is reused only if it has the same start time, exactly four
            // cursors and the same module ids. Its before time is reused too, so a resumed run
            // reads the same window its cursors were saved in.
            val checkpoint = settings.dbSyncCheckpoint
                ?.takeIf { it.after == after && it.cursors.size == 4 && it.modules == platforms.map { platform -> platform.id }.toSet() }
            val cursors = checkpoint?.cursors ?: emptyList()
            // Without a usable checkpoint the window ends now. This value is later stored as each
            // module's last sync time.
            val before = checkpoint?.before?.takeIf { it > 0L } ?: System.currentTimeMillis()
            if (checkpoint != null) {
                Log.d("Database", "Resuming from checkpoint cursors=${cursors.joinToString()} after=$afterIsoUtc")
            }
            // Overrides are reapplied right after the import, before the empty-catalog check and
            // the Newgrounds merge.
            val totals = syncMetadataBatches(batchDir, afterIsoUtc, after, before, cursors, platforms, onProgress).also {
                applyPlatformOverrides()
            }
            Log.d("Database", "Parsed ${totals.totals.entries.joinToString { (platform, count) -> "${platform.id}=$count" }}")
            // A platform imported from scratch that still has no games fails the sync.
            // markDatabaseReady and clearDbSyncCheckpoint come later, so such a platform stays
            // unready and the checkpoint is kept for a later run.
            platforms.forEach { platform ->
                if (forceFullByPlatform[platform] == true && database.gameDao().countGamesByPlatform(platform.id) <= 0) {
                    throw IllegalStateException("No supported games were returned by one or more selected modules")
                }
            }
            onProgress("Merging imported games")
            // Logs only when at least one import was merged.
            identityMergeRepository.mergeNewgroundsImports().takeIf { it > 0 }?.let {
                Log.i("Database", "Merged $it Newgrounds imports into Flashpoint entries")
            }
            onProgress("Saving tags")
            // Each tag collected from kept games is saved as TagEntity(name, "").
            database.tagDao().upsertAll(totals.tags.map { TagEntity(it, "") })

            // A Game of the Day failure is only logged inside syncGotd and does not fail the sync.
            // Playlists are processed next.
            syncGotd(databaseDir, onProgress)
            syncPlaylists(databaseDir, onProgress)
            onProgress("Saving database to app storage")
            // Last-sync time and readiness are written only after every step above has succeeded.
            // The stored time is before, the window end, so the next incremental run starts there.
            platforms.forEach { platform ->
                settingsRepository.setLastDbSync(platform, before)
                settingsRepository.markDatabaseReady(platform)
            }
            // The checkpoint is cleared last, so a failure in any earlier step leaves it available
            // for resuming.
            settingsRepository.clearDbSyncCheckpoint()
            val total = totals.totals.values.sum()
            Log.d("Database", "Inserted $total entries into Room")
            Result.success(total)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("Database", "Database sync failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * An uninitialized platform counts every update since 1970-01-01. Request or parse errors are
     * not caught here.
     */
    suspend fun checkDatabaseUpdates(platform: CatalogPlatform): Int {
        val lastDbSync = if (isPlatformInitialized(platform)) {
            settingsRepository.settings.first().lastDbSync(platform)
        } else {
            0L
        }
        val since = if (lastDbSync <= 0L) "1970-01-01" else utcFromMillis(lastDbSync)
        return apiClient.updateCount(apiClient.executeText(apiClient.gamesUpdateCountRequest(since)))
    }

    private suspend fun syncMetadataBatches(
        workingDir: File,
        updateBaseDate: String,
        headerUpdateCount: Long,
        lastDbSync: Long,
        cursors: List<String>,
        platforms: Set<CatalogPlatform>,
        progress: suspend (String) -> Unit
    ): SyncResult {
        // The caller passes the window end as lastDbSync, so updateBefore is that end as ISO text.
        val updateBefore = utcFromMillis(lastDbSync)
        val activePlatformNames = platforms.mapTo(linkedSetOf()) { it.id }
        // Every platform starts at 0 so runMetadataBatchSync can add counts with getValue.
        val totals = platforms.associateWith { 0 }.toMutableMap()
        // Each shard resumes from its saved cursor or starts at its boundary. With 4 shards these
        // are 00000000, 40000000, 80000000 and c0000000 followed by zero groups, since (shard shl
        // 32) / 4 equals shard × 0x40000000.
        val effectiveCursors = MutableList(METADATA_SHARDS) { shard ->
            cursors.getOrNull(shard) ?: shardBoundary(shard, METADATA_SHARDS)
        }
        // Ref holders let runMetadataBatchSync update these counters in place, and the log below
        // reads them after it returns.
        val processedTotal = Ref.IntRef()
        val downloadedTotal = Ref.LongRef()
        val rawGameCount = Ref.IntRef()
        val batchCount = Ref.IntRef()
        val checkpointAt = Ref.LongRef().apply { element = System.currentTimeMillis() }
        val tags = linkedSetOf<String>()
        // A failed count request gives 0, which makes progressPercent show 00 instead of failing
        // the sync.
        val expectedUpdates = runCatching {
            apiClient.updateCount(apiClient.executeText(apiClient.gamesUpdateCountRequest(updateBaseDate)))
        }.getOrDefault(0)
        Log.d("Database", "Expected update count=$expectedUpdates before=$updateBefore cursors=${effectiveCursors.joinToString()}")
        // The index is restored in finally, so it also comes back after a failure or cancellation.
        database.suspendSearchIndex()
        try {
            // coroutineScope waits for the reader coroutines launched by runMetadataBatchSync, and
            // a failure in one of them cancels the others.
            coroutineScope {
                // activePlatformNames is passed twice: once as the module ids stored in the
                // checkpoint and once as the platform ids that decide which games are kept.
                runMetadataBatchSync(
                    this, effectiveCursors, downloadedTotal, rawGameCount, batchCount, progress, processedTotal,
                    expectedUpdates, tags, checkpointAt, lastDbSync, headerUpdateCount, activePlatformNames,
                    workingDir, updateBaseDate, updateBefore, activePlatformNames, platforms, totals,
                )
            }
        } finally {
            database.restoreSearchIndex()
        }
        Log.d(
            "Database",
            "Downloaded ${rawGameCount.element} raw games in ${batchCount.element} batches bytes=${downloadedTotal.element} keptTotal=${processedTotal.element}"
        )
        return SyncResult(totals, tags)
    }

    /**
     * Downloads to gotd.json in the working folder and upserts the parsed entries. Any failure
     * except cancellation is logged and swallowed.
     */
    private suspend fun syncGotd(workingDir: File, progress: suspend (String) -> Unit) {
        val file = File(workingDir, "gotd.json")
        progress("Downloading Game of the Day")
        try {
            apiClient.downloadToFile(apiClient.gotdRequest(), file)
            val entries = apiClient.parseGotdFile(file)
            val existingIds = gamesByIds(entries.map { it.id }).map { it.id }.toSet()
            database.gotdDao().upsertAll(entries)
            Log.d("Database", "Saved gotd entries=${entries.size}")
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            Log.e("Database", "GOTD sync failed: ${exception.message}", exception)
        }
    }

    private fun Float.formatMb(): String = "%.1f".format(Locale.US, this)

    /**
     * Integer percent padded to two digits. For example, 5 of 200 is 2.5, truncated to 2 and shown
     * as 02. Values above 100 are capped at 100, and a total of 0 or less gives 00.
     */
    internal fun progressPercent(scanned: Int, total: Int): String {
        if (total <= 0) return "00"
        return ((scanned.toFloat() / total.toFloat()) * 100f)
            .toInt()
            .coerceIn(0, 100)
            .toString()
            .padStart(2, '0')
    }

    /**
     * A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. For
     * example, 0 gives 1970-01-01T00:00:00.000Z.
     */
    private fun utcFromMillis(millis: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(millis))
    }

    // Visible platforms that have games, paired with their game count.
    private suspend fun populatedPlatforms(): List<Pair<String, Int>> {
        // Platforms with a count of 0 are left out, so Random.nextInt(total) in randomGames and
        // hash % count in featuredFromLibrary never get 0.
        val dao = database.gameDao()
        return DeviceArchitecture.visiblePlatforms.mapNotNull { platform ->
            val count = dao.countGamesByPlatform(platform.id)
            if (count != 0) platform.id to count else null
        }
    }

    // One random page from a platform: seed on a random title, then read a page
    // starting from it. When the page runs short of pageSize, top it up with a
    // page read from the beginning, skipping games already picked.
    private suspend fun randomPageFrom(
        platformId: String,
        seed: Int,
        pageSize: Int,
        mode: Int,
    ): List<GameEntity> {
        val dao = database.gameDao()
        val seedTitle = dao.randomSeedTitle(platformId, seed) ?: ""
        val page = dao.randomPage(platformId, seedTitle, pageSize, mode)
        // A full page is returned as is. So is any page read with an empty seed, since that read
        // already started from the beginning.
        if (page.size >= pageSize || seedTitle.isEmpty()) return page
        val alreadyPicked = page.mapTo(LinkedHashSet()) { it.id }
        // For example, with pageSize 4 and only 1 game after the seed, this reads 3 from the start
        // and drops any already picked, so the result can still be shorter than pageSize.
        val top = dao.randomPage(platformId, "", pageSize - page.size, mode)
        return page + top.filterNot { it.id in alreadyPicked }
    }

    // Picks up to count random games, spread evenly over the platforms that have
    // games: one random page per platform, then interleaved round-robin.
    suspend fun randomGames(count: Int, advanced: Boolean): List<GameEntity> {
        if (count <= 0) return emptyList()
        val platforms = populatedPlatforms()
        if (platforms.isEmpty()) return emptyList()
        // Ceiling division: 10 games over 3 platforms asks for 4 per platform, so the pages
        // together can cover count.
        val perPlatform = (platforms.size + count - 1) / platforms.size
        val pages = platforms.map { (platformId, total) ->
            randomPageFrom(platformId, Random.nextInt(total), perPlatform, if (advanced) 1 else 0)
        }
        val picked = ArrayList<GameEntity>()
        var index = 0
        // Each round takes index 0 from every page, then index 1, and so on, until count is
        // reached or all pages are used up. Pages of 4, 4 and 2 with count 10 give 3, 6, 8, then
        // 10 games. A round can overshoot, and take trims it.
        while (picked.size < count && pages.any { index < it.size }) {
            for (page in pages) {
                page.getOrNull(index)?.let { picked.add(it) }
            }
            index++
        }
        return picked.take(count)
    }

    /**
     * The newest game-of-the-day entry not dated after today whose game is on an initialized
     * platform. Entries dated in the future are ignored. When no entry resolves to a playable
     * game, the featured game is taken from the library instead.
     */
    suspend fun gameOfTheDay(hideNsfw: Boolean, refreshGotd: Boolean): FeaturedGame? {
        // today uses the device's default time zone. Strings in yyyy-MM-dd form compare in date
        // order, which the checks below rely on.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        var entries = database.gotdDao().all()
        // Download a fresh daily list when the stored one has no entry for today.
        if (refreshGotd && entries.none { it.date == today }) {
            // Download or parse errors are logged, and the stored entries are used unchanged.
            runCatching {
                val list = context.cacheDir.resolve("gotd.json")
                apiClient.downloadToFile(apiClient.gotdRequest(), list)
                database.gotdDao().upsertAll(apiClient.parseGotdFile(list))
                entries = database.gotdDao().all()
            }.onFailure { Log.w("Database", "Could not refresh Game of the Day: ${it.message}") }
        }
        val datedEntries = entries
            .filter { it.date <= today }
            .sortedByDescending { it.date }
        // Resolve each entry to a game: the local index first, then, when refreshing and a
        // catalog platform is ready, a detail fetch for one of the 14 newest entries. Fetched
        // games are stored only if their platform is initialized.
        val initialized = DeviceArchitecture.visiblePlatforms
            .filter { isPlatformInitialized(it) }
            .mapTo(mutableSetOf()) { it.id }
        // Detail fetches are made only when at least one Flashpoint platform is initialized.
        val catalogReachable = CatalogPlatform.flashpointPlatforms.any { it.id in initialized }
        for ((index, entry) in datedEntries.withIndex()) {
            var game = database.gameDao().findGame(entry.id, DeviceArchitecture.visiblePlatformIds)
            // Missing games are fetched only for the 14 newest dated entries. A fetch error
            // becomes null, and the loop moves on to the next entry.
            if (game == null && refreshGotd && catalogReachable && index < 14) {
                val fetched = runCatching { apiClient.fetchGameDetails(entry.id) }.getOrNull()
                if (fetched != null && fetched.game.platform in initialized) {
                    database.gameDao().upsertAll(listOf(fetched.game))
                    if (fetched.additionalApps.isNotEmpty()) {
                        database.additionalAppDao().upsertAll(fetched.additionalApps)
                    }
                    if (fetched.gameData.isNotEmpty()) {
                        database.gameDataDao().upsertAll(fetched.gameData)
                    }
                    game = fetched.game
                }
            }
            // The first entry whose game is on an initialized platform and passes the NSFW setting
            // is returned; a blank author shows as Anonymous.
            if (game != null && game.platform in initialized && (!hideNsfw || !isNsfwContent(game.tags))) {
                return FeaturedGame(
                    game = game,
                    suggestedBy = entry.author.ifBlank { "Anonymous" },
                    reason = entry.description,
                    date = entry.date,
                )
            }
        }
        // Uses today's date as the seed. String.hashCode is fixed for a given string, so calls on
        // the same day with unchanged platform counts pick the same game.
        return featuredFromLibrary(today, hideNsfw)
    }

    /** Picks a library game for Game of the Day, chosen from the hash of [seed]; [shallow] is
     *  passed on to the page lookup. Null if the library is empty or the page has no game. */
    private suspend fun featuredFromLibrary(seed: String, shallow: Boolean): FeaturedGame? {
        val platforms = populatedPlatforms()
        if (platforms.isEmpty()) return null
        // Masking to the low 31 bits makes the hash non-negative. For example, hash 10 with 3
        // platforms picks platform index 1, and with 4 games there the seed offset is 2.
        val hash = seed.hashCode().toLong() and 0x7FFFFFFF
        val (platform, count) = platforms[(hash % platforms.size).toInt()]
        val page = randomPageFrom(platform, (hash % count).toInt(), 1, if (shallow) 1 else 0)
        val pick = page.firstOrNull() ?: return null
        Log.d(TAG, "Game of the Day picked from the library platform=${pick.platform}")
        // Library picks carry no author or reason; the seed, which is today's date from
        // gameOfTheDay, fills the date.
        return FeaturedGame(pick, "", "", seed)
    }

    /**
     * Per-platform counts of kept games, and the tag names gathered during one import.
     */
    data class SyncResult(
        val totals: Map<CatalogPlatform, Int>,
        val tags: Set<String>,
    )

    /** A metadata batch for one shard, with its cursor and shard end. */
    data class MetadataBatch(
        val shard: Int,
        val file: File?,
        val bytes: Long,
        val rawCount: Int,
        val cursor: String,
        val shardEnd: String,
    )

    /**
     * TAG holds the same Database log tag that the rest of the class writes as a literal.
     */
    private companion object {
        private const val TAG = "Database"
    }
}
