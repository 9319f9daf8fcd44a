/*
 * Declares the Room queries over the games table that catalog screens read: lookups by id, title
 * and metadata searches, lists of developers, publishers, series and genres, counts, and bulk
 * writes. Most reads share one source clause that keeps every row when the sourceIds binding is
 * NULL and otherwise keeps only rows whose sourceId is in it. Room re-runs the queries that return
 * Flow whenever a table they read changes, while suspend methods run once. Two queries look up
 * download_state, so its 'installed' status decides which games count as installed.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    /**
     * Only rows whose platform is in platforms are kept; an empty set matches no row. The same rule
     * holds for every platforms parameter below.
     */
    @Query("SELECT * FROM games WHERE id = :id AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) LIMIT 1")
    suspend fun findGame(id: String, platforms: Set<String>): GameEntity?

    @Query(
        """
        SELECT * FROM games
        WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds))
          AND title LIKE :query
        ORDER BY
          length(title),
          title COLLATE NOCASE
        LIMIT :limit
        """,
    )
    /**
     * Ranks matches by title length, then by title ignoring case, so for the pattern '%doom%' the
     * title 'Doom' (4 characters) comes before 'Doom 3' (6) and 'Brutal Doom' (11). SQLite LIKE
     * ignores case for ASCII letters.
     */
    fun search(filter: String, limit: Int, platforms: Set<String>): Flow<List<GameEntity>>

    /**
     * Rows come back in catalog order (sourceOrder, then title ignoring case), not in the order of
     * ids, and ids with no stored row are simply absent.
     */
    @Query("SELECT * FROM games WHERE id IN (:ids) ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    suspend fun gamesByIds(ids: List<String>): List<GameEntity>

    /**
     * Flow form of gamesByIds that emits a fresh list each time games changes.
     */
    @Query("SELECT * FROM games WHERE id IN (:ids) ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    fun observeGamesByIds(ids: List<String>): Flow<List<GameEntity>>

    /**
     * Room runs the statement the caller builds exactly as given and maps each row to GameEntity,
     * adding no filter or ordering of its own.
     */
    @RawQuery
    suspend fun filteredGames(query: SupportSQLiteQuery): List<GameEntity>

    @Query(
        """
        SELECT * FROM games
        WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds))
          AND (
              (:titleKey != '' AND normalizedTitle LIKE :titleKey)
              OR (:normalizedTitle != '' AND normalizedTitle LIKE :normalizedTitle)
              OR (:developerKey != '' AND developerKey = :developerKey)
              OR (:publisherKey != '' AND publisherKey = :publisherKey)
              OR (:platformKey != '' AND platformKey = :platformKey)
              OR (:seriesKey != '' AND seriesKey = :seriesKey)
          )
        ORDER BY length(normalizedTitle), normalizedTitle
        LIMIT :limit OFFSET :offset
        """,
    )
    /**
     * Each of the six OR branches is switched off when its key binding is the empty string, so a
     * blank key never matches every row. The two title keys use LIKE and may carry wildcards,
     * while the developer, publisher, platform and series keys need exact equality. Results are
     * ordered by the length of the normalized title and then by its text, and LIMIT with OFFSET
     * pages through them.
     */
    suspend fun identitySearchCandidates(
        term1: String,
        term2: String,
        term3: String,
        term4: String,
        term5: String,
        term6: String,
        limit: Int,
        nsfw: Int,
        platforms: Set<String>,
    ): List<GameEntity>

    @Query(
        """
        SELECT * FROM games
        WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds))
          AND title LIKE :query
        ORDER BY length(title), title COLLATE NOCASE
        LIMIT :limit OFFSET :offset
        """,
    )
    /**
     * One-shot paged form of search, with the same title match and length-first ranking. OFFSET
     * skips earlier pages, so LIMIT 20 OFFSET 40 returns the third page of twenty.
     */
    suspend fun searchOnce(filter: String, limit: Int, hideNsfw: Int, platforms: Set<String>): List<GameEntity>

    @Query(
        """
        SELECT * FROM games
        WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds))
          AND (title LIKE :query OR developer LIKE :query OR publisher LIKE :query OR platform LIKE :query)
        ORDER BY length(title), title COLLATE NOCASE
        LIMIT :limit OFFSET :offset
        """,
    )
    /**
     * Applies one pattern to title, developer, publisher and platform. A row that matches in
     * several columns still appears only once, ranked by title length.
     */
    suspend fun broadSearch(query: String, limit: Int, nsfw: Int, platforms: Set<String>): List<GameEntity>

    /**
     * instr is a case-sensitive substring test on the stored tags text, so 'RPG' also matches a
     * row tagged 'Action RPG', because instr returns 8 there, which is greater than 0.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND instr(tags, :tag) > 0 ORDER BY normalizedTitle COLLATE NOCASE ASC LIMIT :limit")
    suspend fun gamesWithTag(tag: String, nsfwFlag: Int, platforms: Set<String>): List<GameEntity>

    /**
     * NULLIF turns an empty genre into NULL and COALESCE then supplies 'Unsorted', so empty and
     * NULL genres share one label. DISTINCT folds them into a single entry, and shorter names are
     * listed first.
     */
    @Query("SELECT DISTINCT COALESCE(NULLIF(genre, ''), 'Unsorted') FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND COALESCE(NULLIF(genre, ''), 'Unsorted') LIKE :query ORDER BY length(COALESCE(NULLIF(genre, ''), 'Unsorted')), COALESCE(NULLIF(genre, ''), 'Unsorted') COLLATE NOCASE LIMIT :limit")
    suspend fun playModes(filter: String, hideNsfw: Int, platforms: Set<String>): List<String>

    /**
     * Selects only the columns that GameCardRow holds, and Room maps them by column name, so a new
     * card field needs both a column here and a property with the same name.
     */
    @Query("SELECT id, title, developer, publisher, platform, tags, logoUrl FROM games WHERE id IN (:ids) ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    suspend fun gameCardsByIds(ids: List<String>): List<GameCardRow>

    /**
     * Matches the stored genre exactly and case-sensitively, then sorts by normalized title
     * ignoring case.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND genre = :playMode ORDER BY normalizedTitle COLLATE NOCASE ASC LIMIT :limit")
    suspend fun gamesByPlayMode(playMode: String, nsfwFilter: Int, platforms: Set<String>): List<GameEntity>

    /**
     * Compares source_fragment exactly and returns the rows in catalog order.
     */
    @Query("SELECT * FROM games WHERE source_fragment = :sourceFragment AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY sourceOrder ASC, normalizedTitle COLLATE NOCASE ASC")
    suspend fun gamesBySourceFragment(value: String, platforms: Set<String>): List<GameEntity>

    /**
     * Emits the whole filtered catalog again on every change to games.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    fun observeGames(platforms: Set<String>): Flow<List<GameEntity>>

    /**
     * A game counts as installed only when download_state has a row for its id whose status is
     * exactly 'installed'.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND id IN (SELECT gameId FROM download_state WHERE status = 'installed') ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    suspend fun installedGames(platforms: Set<String>): List<GameEntity>

    /**
     * Emits null while no row matches, and the entity once a matching row is stored.
     */
    @Query("SELECT * FROM games WHERE id = :id AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) LIMIT 1")
    fun observeGame(id: String, platforms: Set<String>): Flow<GameEntity?>

    /**
     * Blank names are dropped before DISTINCT, so '' never appears. DISTINCT compares
     * case-sensitively while the sort ignores case, so 'Valve' and 'VALVE' show up as two adjacent
     * entries.
     */
    @Query("SELECT DISTINCT developer FROM games WHERE developer != '' AND developer LIKE :query AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY developer COLLATE NOCASE ASC LIMIT :limit")
    suspend fun developers(filter: String, hideNsfw: Int, platforms: Set<String>): List<String>

    /**
     * Same rules as developers, applied to the publisher column.
     */
    @Query("SELECT DISTINCT publisher FROM games WHERE publisher != '' AND publisher LIKE :query AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY publisher COLLATE NOCASE ASC LIMIT :limit")
    suspend fun publishers(filter: String, hideNsfw: Int, platforms: Set<String>): List<String>

    /**
     * Same rules as developers, applied to the series column.
     */
    @Query("SELECT DISTINCT series FROM games WHERE series != '' AND series LIKE :query AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY series COLLATE NOCASE ASC LIMIT :limit")
    suspend fun series(filter: String, hideNsfw: Int, platforms: Set<String>): List<String>

    /**
     * Exact, case-sensitive match on developer, ordered by normalized title.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND developer = :developer ORDER BY normalizedTitle COLLATE NOCASE ASC LIMIT :limit")
    suspend fun gamesByDeveloper(developer: String, nsfwFlag: Int, platforms: Set<String>): List<GameEntity>

    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND publisher = :publisher ORDER BY normalizedTitle COLLATE NOCASE ASC LIMIT :limit")
    suspend fun gamesByPublisher(publisher: String, nsfwFlag: Int, platforms: Set<String>): List<GameEntity>

    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND series = :series ORDER BY normalizedTitle COLLATE NOCASE ASC LIMIT :limit")
    suspend fun gamesBySeries(series: String, nsfwFilter: Int, platforms: Set<String>): List<GameEntity>

    /**
     * Counts rows under the shared source clause and re-emits the number on every change to games.
     */
    @Query("SELECT COUNT(*) FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds))")
    fun observeCatalogGameCount(platforms: Set<String>): Flow<Int>

    /**
     * Counts by exact platform value and skips the source clause that catalog reads use.
     */
    @Query("SELECT COUNT(*) FROM games WHERE platform = :platform")
    fun observeGameCountByPlatform(platform: String): Flow<Int>

    /**
     * One-shot form of observeGameCountByPlatform.
     */
    @Query("SELECT COUNT(*) FROM games WHERE platform = :platform")
    suspend fun countGamesByPlatform(platform: String): Int

    /**
     * Plain ORDER BY title uses binary collation, so uppercase titles sort before lowercase ones.
     * Returns null when the platform has no rows.
     */
    @Query("SELECT title FROM games WHERE platform = :platform ORDER BY title LIMIT :limit")
    suspend fun randomSeedTitle(platform: String, offset: Int): String?

    @Query(
        """
        SELECT * FROM games
        WHERE platform = :platform
        ORDER BY id
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Pages through the platform's rows in id order. The ids compare as text, so 'g10' sorts
     * before 'g9'.
     */
    suspend fun randomPage(platform: String, cursor: String, limit: Int, hideNsfw: Int): List<GameEntity>

    /**
     * True when any row has a NULL or empty normalizedTitle. EXISTS stops at the first such row
     * instead of counting them all.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM games WHERE normalizedTitle = '' OR normalizedTitle IS NULL)")
    suspend fun hasUnindexedGames(): Boolean

    /**
     * EXISTS yields 0 or 1, which Room reads as a Boolean, so the Flow turns true once the first
     * matching game is stored.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) LIMIT 1)")
    fun observeHasCatalogGames(platforms: Set<String>): Flow<Boolean>

    /**
     * Compares the library column exactly and returns rows in catalog order.
     */
    @Query("SELECT * FROM games WHERE library = :libraryId AND (:sourceIds IS NULL OR sourceId IN (:sourceIds)) ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    fun observeGamesByLibrary(library: String, platforms: Set<String>): Flow<List<GameEntity>>

    /**
     * Because the query also reads download_state, Room re-runs it when that table changes, not
     * only when games does.
     */
    @Query("SELECT * FROM games WHERE (:sourceIds IS NULL OR sourceId IN (:sourceIds)) AND id IN (SELECT gameId FROM download_state WHERE status = 'installed') ORDER BY sourceOrder ASC, title COLLATE NOCASE ASC")
    fun observeInstalledGames(platforms: Set<String>): Flow<List<GameEntity>>

    /**
     * REPLACE deletes any row with a conflicting key and inserts the new one, so a re-imported
     * game overwrites every column instead of being merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(games: List<GameEntity>)

    /**
     * Removes only games rows. GameDataDao.deleteCatalogByPlatform finds its rows through this
     * table, so it has to run first to remove anything.
     */
    @Query("DELETE FROM games WHERE platform = :platform")
    suspend fun deleteCatalogByPlatform(platform: String)

    /**
     * Changes nothing when the id is absent. Otherwise the game moves under the new platform for
     * the per-platform counts and deletes.
     */
    @Query("UPDATE games SET platform = :platform WHERE id = :id")
    suspend fun setPlatform(id: String, platform: String)
}
