/*
 * Defines the app's Room database over sixteen entity tables, registers the chain of schema
 * migrations from version 1 up to 63, and keeps a full-text search index over the games table that
 * Room does not manage itself. create() builds the database with those migrations and a callback.
 * The callback makes the search index on a fresh file and, on each open, recreates and rebuilds it
 * when its triggers are missing. The index is an external-content FTS4 table fed by four triggers
 * on games, so createSearchIndex, dropSearchTriggers and searchColumns must stay in step with the
 * games columns. Callers that bulk-write games can pause the triggers with suspendSearchIndex and
 * must follow with restoreSearchIndex.
 */
package io.pelnoria.swiff.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import io.pelnoria.swiff.data.local.dao.AdditionalAppDao
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.CustomMetadataDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.local.dao.GameDataDao
import io.pelnoria.swiff.data.local.dao.GameSettingsDao
import io.pelnoria.swiff.data.local.dao.GamepadLayoutDao
import io.pelnoria.swiff.data.local.dao.GotdDao
import io.pelnoria.swiff.data.local.dao.LikedGameDao
import io.pelnoria.swiff.data.local.dao.NewgroundsGameMetadataDao
import io.pelnoria.swiff.data.local.dao.NewgroundsMedalDao
import io.pelnoria.swiff.data.local.dao.OnScreenLayoutDao
import io.pelnoria.swiff.data.local.dao.PlayHistoryDao
import io.pelnoria.swiff.data.local.dao.PlaylistDao
import io.pelnoria.swiff.data.local.dao.TagDao
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.GotdEntity
import io.pelnoria.swiff.data.local.entity.LikedGameEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsMedalEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.local.entity.TagEntity
import io.pelnoria.swiff.domain.NSFW_TAGS

/**
 * The version must match the end of the newest migration, 63, or Room finds no upgrade path and
 * opening an older file fails. With exportSchema off, Room writes no schema JSON, so the migration
 * SQL below is the only record of each older schema. games_fts is not an entity here; it is made
 * by raw SQL in the companion.
 */
@Database(
    entities = [
        GameEntity::class,
        TagEntity::class,
        CustomGameEntity::class,
        AdditionalAppEntity::class,
        DownloadStateEntity::class,
        PlaylistEntity::class,
        GotdEntity::class,
        GameSettingsEntity::class,
        OnScreenLayoutEntity::class,
        GamepadLayoutEntity::class,
        PlayHistoryEntity::class,
        GameDataEntity::class,
        NewgroundsGameMetadataEntity::class,
        NewgroundsMedalEntity::class,
        CustomMetadataEntity::class,
        LikedGameEntity::class,
    ],
    version = 63,
    exportSchema = false,
)
/**
 * StringListConverter is registered at database scope, so Room may use it for any entity field or
 * DAO parameter of the types it converts.
 */
@TypeConverters(StringListConverter::class)
abstract class SwiffDatabase : RoomDatabase() {
    /**
     * Room generates the body of each abstract DAO accessor in the subclass it builds; call them
     * on the instance returned by create().
     */
    abstract fun gameDao(): GameDao

    abstract fun customGameDao(): CustomGameDao

    abstract fun additionalAppDao(): AdditionalAppDao

    abstract fun downloadStateDao(): DownloadStateDao

    abstract fun playlistDao(): PlaylistDao

    abstract fun gotdDao(): GotdDao

    abstract fun gameSettingsDao(): GameSettingsDao

    abstract fun onScreenLayoutDao(): OnScreenLayoutDao

    abstract fun gamepadLayoutDao(): GamepadLayoutDao

    abstract fun playHistoryDao(): PlayHistoryDao

    abstract fun gameDataDao(): GameDataDao

    abstract fun newgroundsGameMetadataDao(): NewgroundsGameMetadataDao

    abstract fun newgroundsMedalDao(): NewgroundsMedalDao

    abstract fun customMetadataDao(): CustomMetadataDao

    abstract fun tagDao(): TagDao

    abstract fun likedGameDao(): LikedGameDao

    // Drops the search triggers so bulk writes to games skip the index.
    // Call restoreSearchIndex() afterwards so the index is rebuilt.
    fun suspendSearchIndex() = dropSearchTriggers(openHelper.writableDatabase)

    /**
     * Pairs with suspendSearchIndex. The order matters: triggers come back first, so rows written
     * from then on are indexed live, and the rebuild then re-reads every games row. Calling it
     * without a prior suspend still works; it just costs a full rebuild.
     */
    fun restoreSearchIndex() {
        // Recreate the triggers and rebuild the index from the games table to cover writes made meanwhile.
        val db = openHelper.writableDatabase
        // Only the triggers were dropped by suspension; CREATE VIRTUAL TABLE IF NOT EXISTS leaves
        // the existing games_fts and its stale entries in place until the rebuild below.
        createSearchIndex(db)
        // The 'rebuild' command of an external-content FTS4 table clears its entries and re-reads
        // all rows of the content table, games, using each rowid as the docid. It runs
        // synchronously on the calling thread.
        db.execSQL("INSERT INTO games_fts(games_fts) VALUES('rebuild')")
    }

    /**
     * Holds the factory, the migration steps and the raw SQL helpers for the search index. The
     * helpers take a SupportSQLiteDatabase so they serve migrations, the open callback and the
     * instance methods alike.
     */
    companion object {
        /**
         * Each call builds a separate instance over swiff.db. Room chains steps from the file's
         * current version, taking at each point the step that reaches furthest without passing 63.
         * Example: a file at 49 goes 49 to 51 and then 51 to 52 onward; a file at 50 takes 50To51.
         */
        fun create(context: Context): SwiffDatabase =
            Room
                .databaseBuilder(context, SwiffDatabase::class.java, "swiff.db")
                .addMigrations(
                    migration1To2, migration2To3, migration3To4, migration4To5,
                    migration5To6, migration6To7, migration7To8, migration8To9,
                    migration9To10, migration10To11, migration11To12, migration12To13,
                    migration13To14, migration14To15, migration15To16, migration16To17,
                    migration17To18, migration18To19, migration19To20, migration20To21,
                    migration21To22, migration22To23, migration23To24, migration24To25,
                    migration25To26, migration26To27, migration27To28, migration28To29,
                    migration29To30, migration30To31, migration31To32, migration32To33,
                    migration33To34, migration34To35, migration35To36, migration36To37,
                    migration37To38, migration38To39, migration39To40, migration40To41,
                    migration41To42, migration42To43, migration43To44, migration44To45,
                    migration45To46, migration46To47, migration47To48, migration48To49, migration50To49,
                    migration49To51, migration50To51, migration51To52, migration52To53, migration53To54,
                    migration54To55, migration55To56, migration56To57, migration57To58, migration58To59,
                    migration59To60, migration60To61, migration61To62, migration62To63,
                )
                .addCallback(object : Callback() {
                    // Runs only when the file is first created, after Room has made all entity
                    // tables, so games exists and is empty and no rebuild is needed.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        createSearchIndex(db)
                    }

                    // Runs on every open, after any migrations. Only games_fts_after_insert is
                    // checked, as a marker for the trigger set. This also repairs the index when
                    // the process stopped between suspendSearchIndex and restoreSearchIndex,
                    // because the dropped trigger makes the check fail on the next open.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // Recreate and rebuild the search index when its triggers are missing.
                        val exists = db.query(
                            "SELECT count(*) FROM sqlite_master WHERE type = 'trigger' AND name = 'games_fts_after_insert'"
                        ).use { it.moveToFirst() && it.getInt(0) > 0 }
                        // The usual open costs one sqlite_master query and no rebuild.
                        if (exists) return
                        createSearchIndex(db)
                        // A missing trigger means games_fts may lag behind games, so the whole
                        // index is rebuilt rather than patched.
                        db.execSQL("INSERT INTO games_fts(games_fts) VALUES('rebuild')")
                    }
                })
                .build()

        /**
         * Room runs the upgrade steps during the open, inside the transaction that
         * SQLiteOpenHelper gives onUpgrade, so a failing step leaves the file at its old version.
         * CREATE TABLE IF NOT EXISTS lets this step pass on a file that already has the table.
         * gameIds is one TEXT column, not a child table.
         */
        private val migration1To2 =
            object : Migration(1, 2) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS playlists (id TEXT NOT NULL, title TEXT NOT NULL, " +
                            "description TEXT NOT NULL, author TEXT NOT NULL, library TEXT NOT NULL, " +
                            "icon TEXT NOT NULL, gameIds TEXT NOT NULL, PRIMARY KEY(id))",
                    )
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS gotd (id TEXT NOT NULL, author TEXT NOT NULL, " +
                            "description TEXT NOT NULL, date TEXT NOT NULL, PRIMARY KEY(id))",
                    )
                }
            }

        /**
         * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given; the
         * default fills every existing custom_games row. Later NOT NULL additions follow the same
         * rule.
         */
        private val migration2To3 =
            object : Migration(2, 3) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN developer TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN description TEXT NOT NULL DEFAULT ''")
                }
            }

        private val migration3To4 =
            object : Migration(3, 4) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Existing rows default to the arcade library.
                    db.execSQL("ALTER TABLE games ADD COLUMN library TEXT NOT NULL DEFAULT 'arcade'")
                }
            }

        /**
         * Every settings column except gameId is nullable. Later steps keep adding nullable
         * columns to game_settings, so rows written before a column existed read back NULL for it.
         */
        private val migration4To5 =
            object : Migration(4, 5) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS game_settings (gameId TEXT NOT NULL, " +
                            "resolution TEXT, stretchResolution INTEGER, ruffleQuality TEXT, " +
                            "mouseMode TEXT, showVirtualMouse INTEGER, PRIMARY KEY(gameId))",
                    )
                }
            }

        private val migration5To6 =
            object : Migration(5, 6) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Both new settings columns are nullable and start NULL on every existing row;
                    // the layout table keeps its elements in the single TEXT column elementsJson.
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN showOnScreenLayout INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN onScreenLayoutId TEXT")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS on_screen_layouts (id TEXT NOT NULL, name TEXT NOT NULL, " +
                            "elementsJson TEXT NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, " +
                            "PRIMARY KEY(id))",
                    )
                }
            }

        /**
         * Same pattern as the step from 5 to 6: a nullable layout id on game_settings, plus a
         * layout table keyed by a text id with creation and update times.
         */
        private val migration6To7 =
            object : Migration(6, 7) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN gamepadLayoutId TEXT")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS gamepad_layouts (id TEXT NOT NULL, name TEXT NOT NULL, " +
                            "bindingsJson TEXT NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, " +
                            "PRIMARY KEY(id))",
                    )
                }
            }

        private val migration7To8 =
            object : Migration(7, 8) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN useProxy INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN proxyDomain TEXT")
                }
            }

        /**
         * play_history is keyed by gameId alone, so a game has at most one row; isCustom is an
         * INTEGER because SQLite has no boolean type.
         */
        private val migration8To9 =
            object : Migration(8, 9) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS play_history (gameId TEXT NOT NULL, isCustom INTEGER " +
                            "NOT NULL, title TEXT NOT NULL, artworkPath TEXT NOT NULL, " +
                            "playTimeMillis INTEGER NOT NULL, lastPlayedAt INTEGER NOT NULL, " +
                            "PRIMARY KEY(gameId))",
                    )
                }
            }

        private val migration9To10 =
            object : Migration(9, 10) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN selectedAdditionalAppId TEXT")
                }
            }

        /**
         * game_data's key is the pair (id, gameId), so the same numeric id can appear under
         * different games. games gains the nullable activeDataId column.
         */
        private val migration10To11 =
            object : Migration(10, 11) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE games ADD COLUMN activeDataId INTEGER")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS game_data (id INTEGER NOT NULL, gameId TEXT NOT NULL, " +
                            "title TEXT NOT NULL, dateAdded TEXT NOT NULL, sha256 TEXT NOT NULL, " +
                            "crc32 INTEGER NOT NULL, size INTEGER NOT NULL, parameters TEXT, " +
                            "applicationPath TEXT NOT NULL, launchCommand TEXT NOT NULL, " +
                            "PRIMARY KEY(id, gameId))",
                    )
                }
            }

        private val migration11To12 =
            object : Migration(11, 12) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN ruffleRenderer TEXT")
                }
            }

        private val migration12To13 =
            object : Migration(12, 13) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN sha256 TEXT NOT NULL DEFAULT ''")
                }
            }

        private val migration13To14 =
            object : Migration(13, 14) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN askApplicationOnStartup INTEGER")
                }
            }

        /**
         * One row per game, keyed by gameId. Every column is NOT NULL, so writers must supply
         * strings, even empty ones, rather than nulls. tags is a single TEXT column.
         */
        private val migration14To15 =
            object : Migration(14, 15) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS newgrounds_game_metadata (" +
                            "gameId TEXT NOT NULL, portalId TEXT NOT NULL, title TEXT NOT NULL, " +
                            "alternateTitles TEXT NOT NULL, description TEXT NOT NULL, " +
                            "developer TEXT NOT NULL, publisher TEXT NOT NULL, series TEXT NOT NULL, " +
                            "library TEXT NOT NULL, platform TEXT NOT NULL, playMode TEXT NOT NULL, " +
                            "releaseDate TEXT NOT NULL, tags TEXT NOT NULL, source TEXT NOT NULL, " +
                            "launchCommand TEXT NOT NULL, applicationPath TEXT NOT NULL, " +
                            "logoUrl TEXT NOT NULL, screenshotUrl TEXT NOT NULL, " +
                            "dateAdded TEXT NOT NULL, dateModified TEXT NOT NULL, " +
                            "updatedAt INTEGER NOT NULL, PRIMARY KEY(gameId))",
                    )
                }
            }

        /**
         * Medals are keyed by (gameId, id), so a medal id only needs to be unique within one game.
         */
        private val migration15To16 =
            object : Migration(15, 16) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS newgrounds_medals (" +
                            "gameId TEXT NOT NULL, portalId TEXT NOT NULL, id TEXT NOT NULL, " +
                            "name TEXT NOT NULL, description TEXT NOT NULL, value INTEGER NOT NULL, " +
                            "difficulty INTEGER NOT NULL, secret INTEGER NOT NULL, " +
                            "unlocked INTEGER NOT NULL, iconUrl TEXT NOT NULL, iconPath TEXT NOT NULL, " +
                            "updatedAt INTEGER NOT NULL, PRIMARY KEY(gameId, id))",
                    )
                }
            }

        private val migration16To17 =
            object : Migration(16, 17) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // The column is added with a default first and then overwritten. Example:
                    // medals stored at rowids 3, 4 and 5 get badgeOrder 3, 4 and 5; the values
                    // keep their relative order but need not start at 0 or be contiguous.
                    db.execSQL(
                        "ALTER TABLE newgrounds_medals ADD COLUMN badgeOrder INTEGER NOT NULL DEFAULT 0",
                    )
                    // Seed the order from the existing insertion order.
                    db.execSQL("UPDATE newgrounds_medals SET badgeOrder = rowid")
                }
            }

        /**
         * All five remote-source columns start empty on existing custom games.
         */
        private val migration17To18 =
            object : Migration(17, 18) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN sourceUrl TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN portalId TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN remoteSwfUrl TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN remoteEtag TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN remoteLastModified TEXT NOT NULL DEFAULT ''")
                }
            }

        private val migration18To19 =
            object : Migration(18, 19) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN newgroundsGamesIntegration INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN useNewgroundsMetadata INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN newgroundsMedalPopup INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN newgroundsMedalPopupPosition TEXT")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN newgroundsOfficialLayoutSuppressed INTEGER")
                    // Existing gamepad layouts get origin 'user', no origin game, and syncEnabled
                    // 0.
                    db.execSQL("ALTER TABLE gamepad_layouts ADD COLUMN origin TEXT NOT NULL DEFAULT 'user'")
                    db.execSQL("ALTER TABLE gamepad_layouts ADD COLUMN originGameId TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE gamepad_layouts ADD COLUMN syncEnabled INTEGER NOT NULL DEFAULT 0")
                }
            }

        private val migration19To20 =
            object : Migration(19, 20) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE on_screen_layouts ADD COLUMN gameId TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE gamepad_layouts ADD COLUMN gameId TEXT NOT NULL DEFAULT ''")
                    // Carries layouts that came from a game over to the new gameId column; rows
                    // with an empty originGameId keep the default. Example: a row with
                    // originGameId 'g1' ends with gameId 'g1'.
                    db.execSQL(
                        "UPDATE gamepad_layouts SET gameId = originGameId WHERE originGameId != ''",
                    )
                }
            }

        // custom_games grows platform and entry-path fields; game_settings grows
        // the direct-gamepad flag; play_history records which platform each entry ran.
        private val migration20To21 =
            object : Migration(20, 21) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Rows made before this step get 'Flash' through the default, both here and in
                    // play_history below.
                    db.execSQL(
                        "ALTER TABLE custom_games ADD COLUMN platform TEXT NOT NULL DEFAULT 'Flash'",
                    )
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN entryPath TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN directGamepadInput INTEGER")
                    db.execSQL(
                        "ALTER TABLE play_history ADD COLUMN platform TEXT NOT NULL DEFAULT 'Flash'",
                    )
                }
            }

        private val migration21To22 =
            object : Migration(21, 22) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN mouseSensitivity REAL")
                }
            }

        private val migration22To23 =
            object : Migration(22, 23) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN flashRuntime TEXT")
                }
            }

        private val migration23To24 =
            object : Migration(23, 24) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // zipped is a nullable INTEGER, so a games row can hold 1, 0 or NULL.
                    db.execSQL("ALTER TABLE games ADD COLUMN zipped INTEGER")
                }
            }

        private val migration24To25 =
            object : Migration(24, 25) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN framerate TEXT")
                }
            }

        private val migration25To26 =
            object : Migration(25, 26) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN savedataLocationUri TEXT")
                }
            }

        private val migration26To27 =
            object : Migration(26, 27) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // One row per game, keyed by gameId, with every text column NOT NULL.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS custom_metadata (" +
                            "gameId TEXT NOT NULL, title TEXT NOT NULL, description TEXT NOT NULL, " +
                            "developer TEXT NOT NULL, publisher TEXT NOT NULL, releaseDate TEXT NOT NULL, " +
                            "tags TEXT NOT NULL, coverPath TEXT NOT NULL, " +
                            "updatedAt INTEGER NOT NULL, PRIMARY KEY(gameId))",
                    )
                }
            }

        // Custom metadata records its own platform.
        private val migration27To28 =
            object : Migration(27, 28) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "ALTER TABLE custom_metadata ADD COLUMN platform TEXT NOT NULL DEFAULT ''",
                    )
                }
            }

        // Web player choice.
        private val migration28To29 =
            object : Migration(28, 29) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN webPlayer TEXT")
                }
            }

        // Pause and exit behaviour, plus the content-only display toggle.
        private val migration29To30 =
            object : Migration(29, 30) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN pauseGameOnFocusLost INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN quickPanelPausesContent INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN confirmExit INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN onlyShowGameContent INTEGER")
                }
            }

        // Virtual mouse size.
        private val migration30To31 =
            object : Migration(30, 31) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN virtualMouseSize REAL")
                }
            }

        // Optional WebView user-agent override.
        private val migration31To32 =
            object : Migration(31, 32) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN webViewUserAgent TEXT")
                }
            }

        // Ad blocking.
        private val migration32To33 =
            object : Migration(32, 33) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN blockAds INTEGER")
                }
            }

        // Project id for custom games.
        private val migration33To34 =
            object : Migration(33, 34) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE custom_games ADD COLUMN projectId TEXT NOT NULL DEFAULT ''")
                }
            }

        // URL redirection blocking.
        private val migration34To35 =
            object : Migration(34, 35) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN blockUrlRedirections INTEGER")
                }
            }

        // Playlists record their origin; existing rows count as promoted.
        private val migration35To36 =
            object : Migration(35, 36) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE playlists ADD COLUMN origin TEXT NOT NULL DEFAULT 'promoted'")
                }
            }

        // Whether a game shows on Recently Played.
        private val migration36To37 =
            object : Migration(36, 37) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Unlike its nullable neighbours, this column is NOT NULL with DEFAULT 1, so
                    // every existing settings row reads as shown.
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN showOnRecentlyPlayed INTEGER NOT NULL DEFAULT 1")
                }
            }

        private val migration37To38 =
            object : Migration(37, 38) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN trackPlayingTime INTEGER")
                }
            }

        // Locally liked games.
        private val migration38To39 =
            object : Migration(38, 39) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // The primary key on gameId allows at most one like row per game.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS liked_games (" +
                            "gameId TEXT NOT NULL, likedAt INTEGER NOT NULL, PRIMARY KEY(gameId))",
                    )
                }
            }

        // Indexes for frequent lookups.
        private val migration39To40 =
            object : Migration(39, 40) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // IF NOT EXISTS keeps each step from failing where an index of that name
                    // already exists; the names follow Room's index_table_columns pattern. A
                    // composite index such as (platform, title) can serve filters on platform
                    // alone or on both, but not on title alone.
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_games_platform_title ON games (platform, title)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_additional_apps_gameId ON additional_apps (gameId)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_game_data_gameId_dateAdded ON game_data (gameId, dateAdded)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_download_state_status_updatedAt ON download_state (status, updatedAt)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_play_history_lastPlayedAt ON play_history (lastPlayedAt)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_on_screen_layouts_gameId ON on_screen_layouts (gameId)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_gamepad_layouts_gameId ON gamepad_layouts (gameId)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_gamepad_layouts_originGameId ON gamepad_layouts (originGameId)")
                }
            }

        // Per-game performance profile.
        private val migration40To41 =
            object : Migration(40, 41) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN performanceProfile TEXT")
                }
            }

        // Allowed screen orientations.
        private val migration41To42 =
            object : Migration(41, 42) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN allowedOrientations TEXT")
                }
            }

        // Where the game sits within its view.
        private val migration42To43 =
            object : Migration(42, 43) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN gameAlignment TEXT")
                }
            }

        // Display-cutout avoidance and the game background.
        private val migration43To44 =
            object : Migration(43, 44) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN avoidDisplayCutout INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN gameBackground TEXT")
                }
            }

        // How opaque the on-screen gamepad layout draws.
        private val migration44To45 =
            object : Migration(44, 45) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN onScreenLayoutOpacity REAL")
                }
            }

        // Per-game runtime variants.
        private val migration45To46 =
            object : Migration(45, 46) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN runtimeVariants TEXT")
                }
            }

        // Columns of games mirrored into the games_fts index.
        private val searchColumns = listOf("searchText")

        // Flags games that carry an NSFW tag; tags are stored joined by char(31).
        private val migration46To47 =
            object : Migration(46, 47) {
                // Single quotes in a tag are doubled so the tag can sit inside an SQL literal.
                // Example: O'Neil becomes 'O''Neil'. SQLite's LIKE ignores ASCII case by default,
                // matching the NOCASE used on the whole-list test.
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Every existing game starts at 0, and the UPDATE below sets 1 where any NSFW
                    // tag is found.
                    db.execSQL("ALTER TABLE games ADD COLUMN nsfw INTEGER NOT NULL DEFAULT 0")
                    // The separator is SQL text, not a character: it is pasted into the statement
                    // so SQLite evaluates char(31) itself.
                    val separator = "char(31)"
                    // For each tag, four tests are OR-ed: the tag is the whole list, the first
                    // item, the last item or a middle item. Example for a tag X with tags 'A',
                    // 'X', 'B' joined by char(31): only the middle pattern matches, so nsfw
                    // becomes 1. A tags value 'XY' matches none of them, since every pattern needs
                    // an exact match or a separator beside X.
                    db.execSQL(
                        "UPDATE games SET nsfw = 1 WHERE " +
                            NSFW_TAGS.joinToString(" OR ") { tag ->
                                val escaped = tag.replace("'", "''")
                                "tags COLLATE NOCASE = '$escaped' OR tags LIKE '$escaped' || $separator || '%' OR " +
                                    "tags LIKE '%' || $separator || '$escaped' OR " +
                                    "tags LIKE '%' || $separator || '$escaped' || $separator || '%'"
                            },
                    )
                }
            }

        /**
         * No schema change; the step gives a file at 47 a registered path to 48 and then to 49.
         */
        private val migration47To48 =
            object : Migration(47, 48) {
                override fun migrate(db: SupportSQLiteDatabase) = Unit
            }

        private val migration48To49 =
            object : Migration(48, 49) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // searchText has to exist before the index is rebuilt, because
                    // createSearchIndex builds games_fts over searchColumns, which names this
                    // column.
                    db.execSQL("ALTER TABLE games ADD COLUMN searchText TEXT NOT NULL DEFAULT ''")
                    // The triggers write into games_fts on every change to games, so they go
                    // before the table they target.
                    dropSearchTriggers(db)
                    // createSearchIndex uses CREATE ... IF NOT EXISTS, so an older games_fts with
                    // other columns must be dropped here, or it would be kept unchanged.
                    db.execSQL("DROP TABLE IF EXISTS games_fts")
                    createSearchIndex(db)
                    // Fills the new index from every existing games row.
                    db.execSQL("INSERT INTO games_fts(games_fts) VALUES('rebuild')")
                }
            }

        // Takes a version 50 database back to 49 by dropping windowsGraphics.
        private val migration50To49 =
            object : Migration(50, 49) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings DROP COLUMN windowsGraphics")
                }
            }

        /**
         * No step up to 49 adds windowsGraphics, so from 49 only the new column is needed; a file
         * at 50 takes 50To51 instead.
         */
        private val migration49To51 =
            object : Migration(49, 51) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN shockwaveRuntime TEXT")
                }
            }

        // Drops windowsGraphics and adds the Shockwave runtime choice.
        private val migration50To51 =
            object : Migration(50, 51) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // The table is first copied without windowsGraphics, and shockwaveRuntime is
                    // then added at the end of the rebuilt table.
                    rebuildWithoutColumn(db, "game_settings", "windowsGraphics")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN shockwaveRuntime TEXT")
                }
            }

        // Custom banner path; empty means none.
        private val migration51To52 =
            object : Migration(51, 52) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE custom_metadata ADD COLUMN bannerPath TEXT NOT NULL DEFAULT ''")
                }
            }

        private val migration52To53 =
            object : Migration(52, 53) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN enableDiagonalInputMapping INTEGER")
                }
            }

        // Rebuilds play_history without its title, artwork and platform columns.
        private val migration53To54 =
            object : Migration(53, 54) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Uses the copy pattern: the new table is made under a temporary name, the
                    // four kept columns are copied, and then the old table is dropped and the new
                    // one renamed into place.
                    db.execSQL(
                        "CREATE TABLE play_history_new (gameId TEXT NOT NULL, isCustom INTEGER " +
                            "NOT NULL, playTimeMillis INTEGER NOT NULL, lastPlayedAt INTEGER NOT NULL, " +
                            "PRIMARY KEY(gameId))",
                    )
                    // Columns are named on both sides, so the copy does not depend on column order
                    // in the old table. Each row keeps its gameId key and play totals.
                    db.execSQL(
                        "INSERT INTO play_history_new (gameId, isCustom, playTimeMillis, lastPlayedAt) " +
                            "SELECT gameId, isCustom, playTimeMillis, lastPlayedAt FROM play_history",
                    )
                    // The old table must be dropped before the rename, because play_history has to
                    // be free for the new name.
                    db.execSQL("DROP TABLE play_history")
                    db.execSQL("ALTER TABLE play_history_new RENAME TO play_history")

                    // The index went with the old table, so create it again.
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_play_history_lastPlayedAt ON play_history (lastPlayedAt)")
                }
            }

        // Show the on-screen gamepad while an external controller is connected for this game.
        private val migration54To55 =
            object : Migration(54, 55) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN showOnScreenLayoutWithGamepad INTEGER")
                }
            }

        // Selected game data gets its own column; app selections that held game-data ids are cleared.
        private val migration55To56 =
            object : Migration(55, 56) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // selectedGameDataId starts NULL on every row. Nothing is copied into it; the
                    // matching app selections are only cleared.
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN selectedGameDataId INTEGER")
                    // Example: 'data:7' matches LIKE 'data:%', and '12' or '3x' match GLOB
                    // '[0-9]*' because their first character is a digit, so all become NULL.
                    // 'app-1' matches neither and stays. GLOB is case-sensitive while LIKE ignores
                    // ASCII case, so 'DATA:7' is cleared too.
                    db.execSQL(
                        "UPDATE game_settings SET selectedAdditionalAppId = NULL " +
                            "WHERE selectedAdditionalAppId LIKE 'data:%' OR selectedAdditionalAppId GLOB '[0-9]*'",
                    )
                }
            }

        // Dual-screen integration.
        private val migration56To57 =
            object : Migration(56, 57) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN dualScreenIntegration INTEGER")
                }
            }

        // Rich presence toggle.
        private val migration57To58 =
            object : Migration(57, 58) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN enableRichPresence INTEGER")
                }
            }

        // Remote URL of the Newgrounds logo.
        private val migration58To59 =
            object : Migration(58, 59) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "ALTER TABLE newgrounds_game_metadata " +
                            "ADD COLUMN logoRemoteUrl TEXT NOT NULL DEFAULT ''",
                    )
                }
            }

        // Whether remote play may join this game.
        private val migration59To60 =
            object : Migration(59, 60) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN allowRemotePlayJoin INTEGER")
                }
            }

        // Whether the game may open network connections.
        private val migration60To61 =
            object : Migration(60, 61) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN allowNetworkConnections INTEGER")
                }
            }

        private val migration61To62 =
            object : Migration(61, 62) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Runtime injection settings
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN injectFlashRuntime INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN injectShockwaveRuntime INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN injectUnityRuntime INTEGER")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN injectedFlashPlayer TEXT")
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN injectedShockwaveRuntime TEXT")
                }
            }

        // Mouse lock to game window.
        private val migration62To63 =
            object : Migration(62, 63) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE game_settings ADD COLUMN lockMouseToGame INTEGER")
                }
            }

        // Copies the table without one column, keeping types, NOT NULL, defaults, key and indexes.
        private fun rebuildWithoutColumn(db: SupportSQLiteDatabase, table: String, column: String) {
            // names collects quoted column names for the copy, defs the column definitions for the
            // new table, and keys the primary-key columns by their position in the key.
            val names = mutableListOf<String>()
            val defs = mutableListOf<String>()
            val keys = sortedMapOf<Int, String>()
            db.query("PRAGMA table_info(`$table`)").use { c ->
                while (c.moveToNext()) {
                    val name = c.getString(1)
                    // Skipping the named column here is what removes it; every other column passes
                    // through in its original order.
                    if (name == column) continue
                    val notNull = if (c.getInt(3) != 0) " NOT NULL" else ""
                    // dflt_value holds the default as SQL text, such as '' with its quotes or 0,
                    // so it is pasted back unchanged.
                    val default = if (c.isNull(4)) "" else " DEFAULT ${c.getString(4)}"
                    names += "`$name`"
                    // Backticks quote each name so columns that clash with SQL keywords still
                    // parse. Example: a column gameId of type TEXT, not null, with no default
                    // becomes `gameId` TEXT NOT NULL.
                    defs += "`$name` ${c.getString(2)}$notNull$default"
                    // pk is 0 for columns outside the key and the 1-based position in the primary
                    // key otherwise; the sorted map restores key order. Example: pk 2 for gameId
                    // and 1 for id gives PRIMARY KEY(`id`, `gameId`).
                    if (c.getInt(5) > 0) keys[c.getInt(5)] = "`$name`"
                }
            }
            val indexes = mutableListOf<String>()
            // The CREATE INDEX statements are saved before the old table is dropped, because
            // dropping a table removes its indexes. Automatic key indexes have NULL sql and are
            // skipped, since the new PRIMARY KEY makes its own. An index whose SQL text contains
            // the column name is left out.
            db.query(
                "SELECT sql FROM sqlite_master WHERE type = 'index' AND tbl_name = '$table' AND sql IS NOT NULL",
            ).use { c -> while (c.moveToNext()) c.getString(0).takeIf { !it.contains(column) }?.let { indexes += it } }
            // With no key columns, the clause is empty and the new table has no declared primary
            // key.
            val key = if (keys.isEmpty()) "" else ", PRIMARY KEY(${keys.values.joinToString(", ")})"
            val cols = names.joinToString(", ")
            // The _new suffix lets both tables exist during the copy; this CREATE fails if a table
            // of that name is already present.
            db.execSQL("CREATE TABLE `${table}_new` (${defs.joinToString(", ")}$key)")
            // Both sides use the same column list in the same order, so the removed column's
            // values are simply not carried over.
            db.execSQL("INSERT INTO `${table}_new` ($cols) SELECT $cols FROM `$table`")
            db.execSQL("DROP TABLE `$table`")
            db.execSQL("ALTER TABLE `${table}_new` RENAME TO `$table`")
            // The saved statements name the original table, so after the rename they apply to the
            // new one.
            indexes.forEach { db.execSQL(it) }
        }

        /**
         * Drops every trigger name the search index has used, including names createSearchIndex no
         * longer makes. IF EXISTS turns each drop into a no-op when the trigger is absent, so this
         * can run any number of times.
         */
        private fun dropSearchTriggers(db: SupportSQLiteDatabase) {
            for (name in listOf(
                "games_fts_insert",
                "games_fts_delete",
                "games_fts_update",
                "games_fts_before_update",
                "games_fts_before_delete",
                "games_fts_after_update",
                "games_fts_after_insert",
            )) {
                db.execSQL("DROP TRIGGER IF EXISTS $name")
            }
        }

        // External-content FTS4 index over games, kept in sync by triggers.
        private fun createSearchIndex(db: SupportSQLiteDatabase) {
            // Example: with searchColumns holding only searchText, columns is 'searchText' and
            // values is 'new.searchText'; with more columns, both lists grow in the same order.
            val columns = searchColumns.joinToString(", ")
            // content='games' makes an external-content table: it stores only the index and reads
            // column text from games by docid, so each docid must equal its games rowid, which the
            // triggers keep. unicode61 folds case beyond ASCII letters.
            db.execSQL(
                "CREATE VIRTUAL TABLE IF NOT EXISTS games_fts USING fts4(" +
                    "content='games', tokenize=unicode61, $columns)",
            )

            val values = searchColumns.joinToString(", ") { "new.$it" }
            // Triggers are recreated so their bodies match the current columns.
            dropSearchTriggers(db)
            // Entries are deleted before the games row changes, because an external-content delete
            // needs the old text still readable from games; deleting after the update would remove
            // the wrong tokens.
            db.execSQL(
                "CREATE TRIGGER games_fts_before_update BEFORE UPDATE ON games " +
                    "BEGIN DELETE FROM games_fts WHERE docid = old.rowid; END",
            )
            db.execSQL(
                "CREATE TRIGGER games_fts_before_delete BEFORE DELETE ON games " +
                    "BEGIN DELETE FROM games_fts WHERE docid = old.rowid; END",
            )
            // After the update, the row is indexed again from its new values under the same rowid;
            // together with the before-update trigger, an update becomes a delete and then an
            // insert in the index.
            db.execSQL(
                "CREATE TRIGGER games_fts_after_update AFTER UPDATE ON games " +
                    "BEGIN INSERT INTO games_fts(docid, $columns) VALUES (new.rowid, $values); END",
            )
            // Created last, which is why the onOpen check looks for this trigger's name.
            db.execSQL(
                "CREATE TRIGGER games_fts_after_insert AFTER INSERT ON games " +
                    "BEGIN INSERT INTO games_fts(docid, $columns) VALUES (new.rowid, $values); END",
            )
        }
    }
}
