/*
 * Builds, checks and serves the app's local SQLite database through Room. The schema has sixteen
 * entity tables and a set of sixteen data-access objects. When Room opens the file, the delegate
 * from createOpenDelegate creates the tables and records the schema hash on a new file. On an
 * existing file it compares each live table with the expected shape and rejects the open at the
 * first difference. After opening, the invalidation tracker watches the same sixteen tables, and
 * each accessor lazily builds its data-access object around this database instance.
 */
package io.pelnoria.swiff.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import io.pelnoria.swiff.data.local.dao.AdditionalAppDao
import io.pelnoria.swiff.data.local.dao.AdditionalAppDao_Impl
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.CustomGameDao_Impl
import io.pelnoria.swiff.data.local.dao.CustomMetadataDao
import io.pelnoria.swiff.data.local.dao.CustomMetadataDao_Impl
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao_Impl
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.local.dao.GameDao_Impl
import io.pelnoria.swiff.data.local.dao.GameDataDao
import io.pelnoria.swiff.data.local.dao.GameDataDao_Impl
import io.pelnoria.swiff.data.local.dao.GameSettingsDao
import io.pelnoria.swiff.data.local.dao.GameSettingsDao_Impl
import io.pelnoria.swiff.data.local.dao.GamepadLayoutDao
import io.pelnoria.swiff.data.local.dao.GamepadLayoutDao_Impl
import io.pelnoria.swiff.data.local.dao.GotdDao
import io.pelnoria.swiff.data.local.dao.GotdDao_Impl
import io.pelnoria.swiff.data.local.dao.LikedGameDao
import io.pelnoria.swiff.data.local.dao.LikedGameDao_Impl
import io.pelnoria.swiff.data.local.dao.NewgroundsGameMetadataDao
import io.pelnoria.swiff.data.local.dao.NewgroundsGameMetadataDao_Impl
import io.pelnoria.swiff.data.local.dao.NewgroundsMedalDao
import io.pelnoria.swiff.data.local.dao.NewgroundsMedalDao_Impl
import io.pelnoria.swiff.data.local.dao.OnScreenLayoutDao
import io.pelnoria.swiff.data.local.dao.OnScreenLayoutDao_Impl
import io.pelnoria.swiff.data.local.dao.PlayHistoryDao
import io.pelnoria.swiff.data.local.dao.PlayHistoryDao_Impl
import io.pelnoria.swiff.data.local.dao.PlaylistDao
import io.pelnoria.swiff.data.local.dao.PlaylistDao_Impl
import io.pelnoria.swiff.data.local.dao.TagDao
import io.pelnoria.swiff.data.local.dao.TagDao_Impl
import kotlin.reflect.KClass

/**
 * Concrete subclass of SwiffDatabase. The same list of sixteen tables appears in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables. Adding, renaming
 * or removing a table therefore means editing all five together, along with the schema version and
 * the hash written to room_master_table.
 */
class SwiffDatabase_Impl : SwiffDatabase() {
    /**
     * Kotlin's lazy uses synchronized initialization by default, so GameDao_Impl is built once, on
     * the first gameDao() call, even when several threads ask at once. The fifteen fields below
     * work the same way. Each instance receives this database and is never rebuilt.
     */
    private val _gameDao = lazy { GameDao_Impl(this) }

    private val _tagDao = lazy { TagDao_Impl(this) }

    private val _additionalAppDao = lazy { AdditionalAppDao_Impl(this) }

    private val _gameDataDao = lazy { GameDataDao_Impl(this) }

    private val _downloadStateDao = lazy { DownloadStateDao_Impl(this) }

    private val _customGameDao = lazy { CustomGameDao_Impl(this) }

    private val _customMetadataDao = lazy { CustomMetadataDao_Impl(this) }

    private val _playlistDao = lazy { PlaylistDao_Impl(this) }

    private val _likedGameDao = lazy { LikedGameDao_Impl(this) }

    private val _gotdDao = lazy { GotdDao_Impl(this) }

    private val _gameSettingsDao = lazy { GameSettingsDao_Impl(this) }

    private val _onScreenLayoutDao = lazy { OnScreenLayoutDao_Impl(this) }

    private val _gamepadLayoutDao = lazy { GamepadLayoutDao_Impl(this) }

    private val _playHistoryDao = lazy { PlayHistoryDao_Impl(this) }

    private val _newgroundsGameMetadataDao = lazy { NewgroundsGameMetadataDao_Impl(this) }

    private val _newgroundsMedalDao = lazy { NewgroundsMedalDao_Impl(this) }

    /**
     * Room calls this while opening the database. The returned object supplies the callbacks Room
     * uses to create, migrate and check the schema, and nothing in it runs until Room hands it a
     * live connection.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        // 63 is the schema version Room compares with the version stored in the file; a lower
        // stored version leads Room to migrate. The first hash must equal the string
        // createAllTables inserts into room_master_table. The third argument is the legacy
        // identity hash Room also accepts. None of these should change without the schema they
        // describe changing too.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(63, "6107718af3ae57f04addfe2724dddfb8", "176891acf43c587ba0fa78b60f181541") {
            // Runs for a database that has no schema yet, or after Room drops everything during a
            // destructive rebuild. IF NOT EXISTS means a table that is already present is skipped
            // rather than causing an error. That table keeps its old shape, though, so any
            // difference is caught later by onValidateSchema.
            override fun createAllTables(connection: SQLiteConnection) {
                // Keyed by the TEXT id. Every column is NOT NULL except activeDataId and zipped,
                // so absent text must be stored as an empty string rather than null. nsfw and
                // searchText carry DEFAULT clauses, so an insert that omits them gets 0 and an
                // empty string, and onValidateSchema checks those two defaults exactly.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `alternateTitles` TEXT NOT NULL, `description` TEXT NOT NULL, `developer` TEXT NOT NULL, `publisher` TEXT NOT NULL, `series` TEXT NOT NULL, `library` TEXT NOT NULL, `platform` TEXT NOT NULL, `playMode` TEXT NOT NULL, `releaseDate` TEXT NOT NULL, `tags` TEXT NOT NULL, `source` TEXT NOT NULL, `launchCommand` TEXT NOT NULL, `applicationPath` TEXT NOT NULL, `logoUrl` TEXT NOT NULL, `screenshotUrl` TEXT NOT NULL, `dateAdded` TEXT NOT NULL, `dateModified` TEXT NOT NULL, `activeDataId` INTEGER, `zipped` INTEGER, `nsfw` INTEGER NOT NULL DEFAULT 0, `searchText` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
                // Non-unique index on (platform, title). SQLite can use it for a filter on
                // platform alone, or on platform plus title, and to return one platform's rows
                // already ordered by title. It cannot serve a title-only filter, because title is
                // the second column.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_platform_title` ON `games` (`platform`, `title`)")
                // Keyed by name alone, so a second row with the same name conflicts with the first
                // whatever its category is.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`name` TEXT NOT NULL, `category` TEXT NOT NULL, PRIMARY KEY(`name`))")
                // Composite key (id, gameId): the same id may repeat across games but not within
                // one game. For example, rows ('a','g1') and ('a','g2') coexist, while a second
                // ('a','g1') violates the key.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `additional_apps` (`id` TEXT NOT NULL, `gameId` TEXT NOT NULL, `name` TEXT NOT NULL, `applicationPath` TEXT NOT NULL, `launchCommand` TEXT NOT NULL, PRIMARY KEY(`id`, `gameId`))")
                // The primary key's index leads with id, so a lookup by gameId alone could not use
                // it; this separate index covers gameId-only filters.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_additional_apps_gameId` ON `additional_apps` (`gameId`)")
                // Same (id, gameId) key shape as additional_apps, but id is INTEGER here.
                // parameters is the only nullable column. crc32 and size are INTEGER, which SQLite
                // stores as signed values of up to 64 bits.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `game_data` (`id` INTEGER NOT NULL, `gameId` TEXT NOT NULL, `title` TEXT NOT NULL, `dateAdded` TEXT NOT NULL, `sha256` TEXT NOT NULL, `crc32` INTEGER NOT NULL, `size` INTEGER NOT NULL, `parameters` TEXT, `applicationPath` TEXT NOT NULL, `launchCommand` TEXT NOT NULL, PRIMARY KEY(`id`, `gameId`))")
                // Serves queries that filter on gameId and order or range on dateAdded. dateAdded
                // is TEXT, so ordering is by string comparison. That matches time order only when
                // every value uses the same fixed-width format.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_game_data_gameId_dateAdded` ON `game_data` (`gameId`, `dateAdded`)")
                // One row per gameId. bytes and totalBytes are separate INTEGER columns, so any
                // progress fraction is derived by readers from the pair rather than stored.
                // updatedAt is INTEGER, unlike the TEXT dates in games.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `download_state` (`gameId` TEXT NOT NULL, `status` TEXT NOT NULL, `localPath` TEXT NOT NULL, `bytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `error` TEXT NOT NULL, PRIMARY KEY(`gameId`))")
                // (status, updatedAt) lets SQLite find the rows in one status and walk them in
                // updatedAt order without a separate sort, for example the oldest rows in a given
                // status.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_download_state_status_updatedAt` ON `download_state` (`status`, `updatedAt`)")
                // Keyed by a TEXT id, with every column NOT NULL, including the remote fields, so
                // a row with no remote source stores empty strings there. createdAt is the only
                // INTEGER column. No index is declared, so lookups by anything other than id scan
                // the table.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_games` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `developer` TEXT NOT NULL, `description` TEXT NOT NULL, `localSwfPath` TEXT NOT NULL, `coverPath` TEXT NOT NULL, `sha256` TEXT NOT NULL, `sourceUrl` TEXT NOT NULL, `portalId` TEXT NOT NULL, `remoteSwfUrl` TEXT NOT NULL, `remoteEtag` TEXT NOT NULL, `remoteLastModified` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `platform` TEXT NOT NULL, `entryPath` TEXT NOT NULL, `projectId` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // Keyed by gameId, so each game has at most one metadata row. Writing a second row
                // for the same gameId needs a replace or an update rather than a plain insert.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_metadata` (`gameId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `developer` TEXT NOT NULL, `publisher` TEXT NOT NULL, `releaseDate` TEXT NOT NULL, `tags` TEXT NOT NULL, `coverPath` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `platform` TEXT NOT NULL, `bannerPath` TEXT NOT NULL, PRIMARY KEY(`gameId`))")
                // gameIds is a single TEXT column rather than a separate join table. A playlist's
                // membership therefore lives inside its own row, and SQLite cannot index or join
                // on individual game ids.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `author` TEXT NOT NULL, `library` TEXT NOT NULL, `icon` TEXT NOT NULL, `gameIds` TEXT NOT NULL, `origin` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // A game counts as liked when its gameId has a row here. The key allows at most
                // one such row, and likedAt is a NOT NULL INTEGER.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `liked_games` (`gameId` TEXT NOT NULL, `likedAt` INTEGER NOT NULL, PRIMARY KEY(`gameId`))")
                // Keyed by id, with date stored as NOT NULL TEXT. Nothing here makes date unique,
                // so two rows may share the same date.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `gotd` (`id` TEXT NOT NULL, `author` TEXT NOT NULL, `description` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // One settings row per gameId. Apart from the key, showOnRecentlyPlayed is the
                // only NOT NULL column, so a row may hold just those two values with every other
                // setting NULL. showOnRecentlyPlayed has no DEFAULT, so every insert must supply
                // it. The INTEGER, REAL and TEXT types here must stay in step with the matching
                // entries in onValidateSchema.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `game_settings` (`gameId` TEXT NOT NULL, `resolution` TEXT, `stretchResolution` INTEGER, `ruffleQuality` TEXT, `ruffleRenderer` TEXT, `mouseMode` TEXT, `showVirtualMouse` INTEGER, `showOnScreenLayout` INTEGER, `showOnScreenLayoutWithGamepad` INTEGER, `onScreenLayoutId` TEXT, `gamepadLayoutId` TEXT, `useProxy` INTEGER, `proxyDomain` TEXT, `selectedAdditionalAppId` TEXT, `selectedGameDataId` INTEGER, `askApplicationOnStartup` INTEGER, `newgroundsGamesIntegration` INTEGER, `useNewgroundsMetadata` INTEGER, `newgroundsMedalPopup` INTEGER, `newgroundsMedalPopupPosition` TEXT, `newgroundsOfficialLayoutSuppressed` INTEGER, `directGamepadInput` INTEGER, `enableDiagonalInputMapping` INTEGER, `mouseSensitivity` REAL, `virtualMouseSize` REAL, `webViewUserAgent` TEXT, `performanceProfile` TEXT, `blockAds` INTEGER, `blockUrlRedirections` INTEGER, `allowNetworkConnections` INTEGER, `injectFlashRuntime` INTEGER, `injectShockwaveRuntime` INTEGER, `injectUnityRuntime` INTEGER, `injectedFlashPlayer` TEXT, `injectedShockwaveRuntime` TEXT, `lockMouseToGame` INTEGER, `allowedOrientations` TEXT, `gameAlignment` TEXT, `avoidDisplayCutout` INTEGER, `gameBackground` TEXT, `onScreenLayoutOpacity` REAL, `flashRuntime` TEXT, `webPlayer` TEXT, `shockwaveRuntime` TEXT, `framerate` TEXT, `savedataLocationUri` TEXT, `pauseGameOnFocusLost` INTEGER, `quickPanelPausesContent` INTEGER, `dualScreenIntegration` INTEGER, `confirmExit` INTEGER, `onlyShowGameContent` INTEGER, `showOnRecentlyPlayed` INTEGER NOT NULL, `trackPlayingTime` INTEGER, `enableRichPresence` INTEGER, `allowRemotePlayJoin` INTEGER, `runtimeVariants` TEXT, PRIMARY KEY(`gameId`))")
                // Keyed by the layout's own id, with gameId an ordinary NOT NULL column, so one
                // game may own several layouts. createdAt and updatedAt are INTEGER.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `on_screen_layouts` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `elementsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `gameId` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // Lets a query for one game's layouts avoid a full table scan, since gameId is not
                // part of the key.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_on_screen_layouts_gameId` ON `on_screen_layouts` (`gameId`)")
                // Shaped like on_screen_layouts but with two game columns, gameId and
                // originGameId, plus origin and syncEnabled. Every column is NOT NULL and none has
                // a default, so inserts must supply all nine.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `gamepad_layouts` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `bindingsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `origin` TEXT NOT NULL, `originGameId` TEXT NOT NULL, `syncEnabled` INTEGER NOT NULL, `gameId` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // Separate single-column indexes on gameId and originGameId let either column be
                // searched on its own. A single composite index would help only filters on its
                // leading column.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_gamepad_layouts_gameId` ON `gamepad_layouts` (`gameId`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_gamepad_layouts_originGameId` ON `gamepad_layouts` (`originGameId`)")
                // One row per gameId, holding playTimeMillis and lastPlayedAt as INTEGER. isCustom
                // is NOT NULL with no default, so every insert must supply it.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `play_history` (`gameId` TEXT NOT NULL, `isCustom` INTEGER NOT NULL, `playTimeMillis` INTEGER NOT NULL, `lastPlayedAt` INTEGER NOT NULL, PRIMARY KEY(`gameId`))")
                // An index on lastPlayedAt alone supports ordering by it in either direction, for
                // example most recent first, because SQLite can read an index backwards for DESC.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_play_history_lastPlayedAt` ON `play_history` (`lastPlayedAt`)")
                // Carries most of the games columns but is keyed by gameId and adds portalId,
                // updatedAt and logoRemoteUrl. Unlike games, it has no nullable or defaulted
                // columns.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `newgrounds_game_metadata` (`gameId` TEXT NOT NULL, `portalId` TEXT NOT NULL, `title` TEXT NOT NULL, `alternateTitles` TEXT NOT NULL, `description` TEXT NOT NULL, `developer` TEXT NOT NULL, `publisher` TEXT NOT NULL, `series` TEXT NOT NULL, `library` TEXT NOT NULL, `platform` TEXT NOT NULL, `playMode` TEXT NOT NULL, `releaseDate` TEXT NOT NULL, `tags` TEXT NOT NULL, `source` TEXT NOT NULL, `launchCommand` TEXT NOT NULL, `applicationPath` TEXT NOT NULL, `logoUrl` TEXT NOT NULL, `screenshotUrl` TEXT NOT NULL, `dateAdded` TEXT NOT NULL, `dateModified` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `logoRemoteUrl` TEXT NOT NULL, PRIMARY KEY(`gameId`))")
                // Composite key (gameId, id). The key's index leads with gameId, so fetching one
                // game's rows can use it directly, and no extra index is declared, unlike
                // additional_apps.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `newgrounds_medals` (`gameId` TEXT NOT NULL, `portalId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `value` INTEGER NOT NULL, `difficulty` INTEGER NOT NULL, `secret` INTEGER NOT NULL, `unlocked` INTEGER NOT NULL, `iconUrl` TEXT NOT NULL, `iconPath` TEXT NOT NULL, `badgeOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`gameId`, `id`))")
                // room_master_table holds the schema identity Room reads back when it reopens the
                // file. It is not one of the entity tables, and dropAllTables leaves it in place.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on id 42 keeps a single identity row: running this twice
                // overwrites the hash instead of adding a second row. The string must match the
                // first hash passed to the RoomOpenDelegate constructor above.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6107718af3ae57f04addfe2724dddfb8')")
            }

            // Removes the sixteen entity tables for a destructive rebuild, and SQLite drops each
            // table's indexes along with it. room_master_table stays, and createAllTables later
            // overwrites its row. No foreign keys are declared anywhere, so the order of the drops
            // does not matter.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `games`")
                connection.execSQL("DROP TABLE IF EXISTS `tags`")
                connection.execSQL("DROP TABLE IF EXISTS `additional_apps`")
                connection.execSQL("DROP TABLE IF EXISTS `game_data`")
                connection.execSQL("DROP TABLE IF EXISTS `download_state`")
                connection.execSQL("DROP TABLE IF EXISTS `custom_games`")
                connection.execSQL("DROP TABLE IF EXISTS `custom_metadata`")
                connection.execSQL("DROP TABLE IF EXISTS `playlists`")
                connection.execSQL("DROP TABLE IF EXISTS `liked_games`")
                connection.execSQL("DROP TABLE IF EXISTS `gotd`")
                connection.execSQL("DROP TABLE IF EXISTS `game_settings`")
                connection.execSQL("DROP TABLE IF EXISTS `on_screen_layouts`")
                connection.execSQL("DROP TABLE IF EXISTS `gamepad_layouts`")
                connection.execSQL("DROP TABLE IF EXISTS `play_history`")
                connection.execSQL("DROP TABLE IF EXISTS `newgrounds_game_metadata`")
                connection.execSQL("DROP TABLE IF EXISTS `newgrounds_medals`")
            }

            // Left empty, so a freshly created database starts with no seeded rows from this
            // class.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Prepares the invalidation tracker on this connection, so later writes to the tracked
            // tables can be reported to observers. Without this step, observed queries would not
            // get change notifications.
            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Runs before migrations. dropFtsSyncTriggers removes Room's full-text-search sync
            // triggers so that migrations can alter tables without them firing. The current schema
            // declares no full-text tables; the shadow-table map in createInvalidationTracker is
            // empty.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Left empty, so no extra work runs once migrations have completed.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Checks the sixteen tables in a fixed order. For each one it builds the expected
            // TableInfo, reads the live one, and returns a failure naming the table and entity
            // class at the first mismatch. Only the first broken table is reported even if several
            // differ. It returns success only after all sixteen match; a failure makes Room abort
            // the open with the returned message.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                // LinkedHashMap keeps insertion order, which only affects how the Expected dump is
                // printed. Map equality does not depend on order, so the column order in CREATE
                // TABLE is free.
                val _columnsGames: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // The arguments are name, declared type, the NOT NULL flag, position in the
                // primary key (0 for none, 1 for the first key column) and the expected default as
                // SQL text, or null when none is declared.
                _columnsGames.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("alternateTitles", TableInfo.Column("alternateTitles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("developer", TableInfo.Column("developer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("publisher", TableInfo.Column("publisher", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("series", TableInfo.Column("series", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("library", TableInfo.Column("library", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("playMode", TableInfo.Column("playMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("launchCommand", TableInfo.Column("launchCommand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("applicationPath", TableInfo.Column("applicationPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("screenshotUrl", TableInfo.Column("screenshotUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("dateAdded", TableInfo.Column("dateAdded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("dateModified", TableInfo.Column("dateModified", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // activeDataId and zipped pass false for NOT NULL, matching their nullable INTEGER
                // columns in CREATE TABLE. Flipping the flag in one place but not the other makes
                // databases built by createAllTables fail here.
                _columnsGames.put("activeDataId", TableInfo.Column("activeDataId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("zipped", TableInfo.Column("zipped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // Expected defaults are SQL text: "0" here and "''" (two quote characters) for
                // searchText. With CREATED_FROM_ENTITY, a default given here must match the live
                // column's default, while a null expected default leaves the live default
                // unchecked.
                _columnsGames.put("nsfw", TableInfo.Column("nsfw", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsGames.put("searchText", TableInfo.Column("searchText", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGames: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesGames: MutableSet<TableInfo.Index> = LinkedHashSet()
                // An Index takes its name, a uniqueness flag, its columns and their sort orders.
                // Uniqueness false means a UNIQUE index on the same columns would fail the check,
                // and each column's order is expected to be ASC.
                _indicesGames.add(TableInfo.Index("index_games_platform_title", false, listOf("platform", "title"), listOf("ASC", "ASC")))
                val _infoGames: TableInfo = TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames)
                val _existingGames: TableInfo = read(connection, "games")
                // equals compares columns, foreign keys and indices. Column types are compared by
                // SQLite affinity, so a live VARCHAR column would still match an expected TEXT
                // one.
                if (!_infoGames.equals(_existingGames)) {
                    // The message names the table and its entity class and prints both structures.
                    // Comparing the Expected and Found sections locates the differing column or
                    // index.
                    return RoomOpenDelegate.ValidationResult(false, "games(io.pelnoria.swiff.data.local.entity.GameEntity).\n Expected:\n" + _infoGames + "\n Found:\n" + _existingGames)
                }
                val _columnsTags: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsTags.put("name", TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTags.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysTags: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                // Both sets stay empty for tags. Only indexes made by CREATE INDEX are read back
                // for comparison, so the automatic primary-key index is not expected here.
                val _indicesTags: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoTags: TableInfo = TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags)
                val _existingTags: TableInfo = read(connection, "tags")
                if (!_infoTags.equals(_existingTags)) {
                    return RoomOpenDelegate.ValidationResult(false, "tags(io.pelnoria.swiff.data.local.entity.TagEntity).\n Expected:\n" + _infoTags + "\n Found:\n" + _existingTags)
                }
                val _columnsAdditionalApps: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // Key positions follow PRIMARY KEY(`id`, `gameId`): id is 1 and gameId is 2.
                // Swapping them here would no longer match the live key order.
                _columnsAdditionalApps.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAdditionalApps.put("gameId", TableInfo.Column("gameId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAdditionalApps.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAdditionalApps.put("applicationPath", TableInfo.Column("applicationPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAdditionalApps.put("launchCommand", TableInfo.Column("launchCommand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAdditionalApps: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesAdditionalApps: MutableSet<TableInfo.Index> = LinkedHashSet()
                _indicesAdditionalApps.add(TableInfo.Index("index_additional_apps_gameId", false, listOf("gameId"), listOf("ASC")))
                val _infoAdditionalApps: TableInfo = TableInfo("additional_apps", _columnsAdditionalApps, _foreignKeysAdditionalApps, _indicesAdditionalApps)
                val _existingAdditionalApps: TableInfo = read(connection, "additional_apps")
                if (!_infoAdditionalApps.equals(_existingAdditionalApps)) {
                    return RoomOpenDelegate.ValidationResult(false, "additional_apps(io.pelnoria.swiff.data.local.entity.AdditionalAppEntity).\n Expected:\n" + _infoAdditionalApps + "\n Found:\n" + _existingAdditionalApps)
                }
                val _columnsGameData: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // Because the key is composite, this INTEGER id does not become an alias for
                // SQLite's rowid. SQLite therefore never assigns it, and every insert must supply
                // it.
                _columnsGameData.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("gameId", TableInfo.Column("gameId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("dateAdded", TableInfo.Column("dateAdded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("sha256", TableInfo.Column("sha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("crc32", TableInfo.Column("crc32", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("size", TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("parameters", TableInfo.Column("parameters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("applicationPath", TableInfo.Column("applicationPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameData.put("launchCommand", TableInfo.Column("launchCommand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGameData: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesGameData: MutableSet<TableInfo.Index> = LinkedHashSet()
                _indicesGameData.add(TableInfo.Index("index_game_data_gameId_dateAdded", false, listOf("gameId", "dateAdded"), listOf("ASC", "ASC")))
                val _infoGameData: TableInfo = TableInfo("game_data", _columnsGameData, _foreignKeysGameData, _indicesGameData)
                val _existingGameData: TableInfo = read(connection, "game_data")
                if (!_infoGameData.equals(_existingGameData)) {
                    return RoomOpenDelegate.ValidationResult(false, "game_data(io.pelnoria.swiff.data.local.entity.GameDataEntity).\n Expected:\n" + _infoGameData + "\n Found:\n" + _existingGameData)
                }
                val _columnsDownloadState: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsDownloadState.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("bytes", TableInfo.Column("bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("totalBytes", TableInfo.Column("totalBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadState.put("error", TableInfo.Column("error", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDownloadState: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesDownloadState: MutableSet<TableInfo.Index> = LinkedHashSet()
                // The column list is ordered: an index on (updatedAt, status) would not equal this
                // one on (status, updatedAt).
                _indicesDownloadState.add(TableInfo.Index("index_download_state_status_updatedAt", false, listOf("status", "updatedAt"), listOf("ASC", "ASC")))
                val _infoDownloadState: TableInfo = TableInfo("download_state", _columnsDownloadState, _foreignKeysDownloadState, _indicesDownloadState)
                val _existingDownloadState: TableInfo = read(connection, "download_state")
                if (!_infoDownloadState.equals(_existingDownloadState)) {
                    return RoomOpenDelegate.ValidationResult(false, "download_state(io.pelnoria.swiff.data.local.entity.DownloadStateEntity).\n Expected:\n" + _infoDownloadState + "\n Found:\n" + _existingDownloadState)
                }
                val _columnsCustomGames: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsCustomGames.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("developer", TableInfo.Column("developer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("localSwfPath", TableInfo.Column("localSwfPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("coverPath", TableInfo.Column("coverPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("sha256", TableInfo.Column("sha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("portalId", TableInfo.Column("portalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("remoteSwfUrl", TableInfo.Column("remoteSwfUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("remoteEtag", TableInfo.Column("remoteEtag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("remoteLastModified", TableInfo.Column("remoteLastModified", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("entryPath", TableInfo.Column("entryPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomGames.put("projectId", TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCustomGames: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesCustomGames: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoCustomGames: TableInfo = TableInfo("custom_games", _columnsCustomGames, _foreignKeysCustomGames, _indicesCustomGames)
                val _existingCustomGames: TableInfo = read(connection, "custom_games")
                if (!_infoCustomGames.equals(_existingCustomGames)) {
                    return RoomOpenDelegate.ValidationResult(false, "custom_games(io.pelnoria.swiff.data.local.entity.CustomGameEntity).\n Expected:\n" + _infoCustomGames + "\n Found:\n" + _existingCustomGames)
                }
                // bannerPath and platform come last here and in CREATE TABLE. Since map comparison
                // ignores order, a live table with those columns elsewhere would still match.
                val _columnsCustomMetadata: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsCustomMetadata.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("developer", TableInfo.Column("developer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("publisher", TableInfo.Column("publisher", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("coverPath", TableInfo.Column("coverPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCustomMetadata.put("bannerPath", TableInfo.Column("bannerPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCustomMetadata: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesCustomMetadata: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoCustomMetadata: TableInfo = TableInfo("custom_metadata", _columnsCustomMetadata, _foreignKeysCustomMetadata, _indicesCustomMetadata)
                val _existingCustomMetadata: TableInfo = read(connection, "custom_metadata")
                if (!_infoCustomMetadata.equals(_existingCustomMetadata)) {
                    return RoomOpenDelegate.ValidationResult(false, "custom_metadata(io.pelnoria.swiff.data.local.entity.CustomMetadataEntity).\n Expected:\n" + _infoCustomMetadata + "\n Found:\n" + _existingCustomMetadata)
                }
                val _columnsPlaylists: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsPlaylists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("library", TableInfo.Column("library", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("gameIds", TableInfo.Column("gameIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlaylists.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPlaylists: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesPlaylists: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoPlaylists: TableInfo = TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists)
                val _existingPlaylists: TableInfo = read(connection, "playlists")
                if (!_infoPlaylists.equals(_existingPlaylists)) {
                    return RoomOpenDelegate.ValidationResult(false, "playlists(io.pelnoria.swiff.data.local.entity.PlaylistEntity).\n Expected:\n" + _infoPlaylists + "\n Found:\n" + _existingPlaylists)
                }
                val _columnsLikedGames: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsLikedGames.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLikedGames.put("likedAt", TableInfo.Column("likedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLikedGames: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesLikedGames: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoLikedGames: TableInfo = TableInfo("liked_games", _columnsLikedGames, _foreignKeysLikedGames, _indicesLikedGames)
                val _existingLikedGames: TableInfo = read(connection, "liked_games")
                if (!_infoLikedGames.equals(_existingLikedGames)) {
                    return RoomOpenDelegate.ValidationResult(false, "liked_games(io.pelnoria.swiff.data.local.entity.LikedGameEntity).\n Expected:\n" + _infoLikedGames + "\n Found:\n" + _existingLikedGames)
                }
                val _columnsGotd: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsGotd.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGotd.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGotd.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGotd.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGotd: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesGotd: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoGotd: TableInfo = TableInfo("gotd", _columnsGotd, _foreignKeysGotd, _indicesGotd)
                val _existingGotd: TableInfo = read(connection, "gotd")
                if (!_infoGotd.equals(_existingGotd)) {
                    return RoomOpenDelegate.ValidationResult(false, "gotd(io.pelnoria.swiff.data.local.entity.GotdEntity).\n Expected:\n" + _infoGotd + "\n Found:\n" + _existingGotd)
                }
                val _columnsGameSettings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsGameSettings.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("resolution", TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("stretchResolution", TableInfo.Column("stretchResolution", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("ruffleQuality", TableInfo.Column("ruffleQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("ruffleRenderer", TableInfo.Column("ruffleRenderer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("mouseMode", TableInfo.Column("mouseMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("showVirtualMouse", TableInfo.Column("showVirtualMouse", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("showOnScreenLayout", TableInfo.Column("showOnScreenLayout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("showOnScreenLayoutWithGamepad", TableInfo.Column("showOnScreenLayoutWithGamepad", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("onScreenLayoutId", TableInfo.Column("onScreenLayoutId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("gamepadLayoutId", TableInfo.Column("gamepadLayoutId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("useProxy", TableInfo.Column("useProxy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("proxyDomain", TableInfo.Column("proxyDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("selectedAdditionalAppId", TableInfo.Column("selectedAdditionalAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("selectedGameDataId", TableInfo.Column("selectedGameDataId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("askApplicationOnStartup", TableInfo.Column("askApplicationOnStartup", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("newgroundsGamesIntegration", TableInfo.Column("newgroundsGamesIntegration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("useNewgroundsMetadata", TableInfo.Column("useNewgroundsMetadata", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("newgroundsMedalPopup", TableInfo.Column("newgroundsMedalPopup", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("newgroundsMedalPopupPosition", TableInfo.Column("newgroundsMedalPopupPosition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("newgroundsOfficialLayoutSuppressed", TableInfo.Column("newgroundsOfficialLayoutSuppressed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("directGamepadInput", TableInfo.Column("directGamepadInput", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("enableDiagonalInputMapping", TableInfo.Column("enableDiagonalInputMapping", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("mouseSensitivity", TableInfo.Column("mouseSensitivity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("virtualMouseSize", TableInfo.Column("virtualMouseSize", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("webViewUserAgent", TableInfo.Column("webViewUserAgent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("performanceProfile", TableInfo.Column("performanceProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("blockAds", TableInfo.Column("blockAds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("blockUrlRedirections", TableInfo.Column("blockUrlRedirections", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("allowNetworkConnections", TableInfo.Column("allowNetworkConnections", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("injectFlashRuntime", TableInfo.Column("injectFlashRuntime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("injectShockwaveRuntime", TableInfo.Column("injectShockwaveRuntime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("injectUnityRuntime", TableInfo.Column("injectUnityRuntime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("injectedFlashPlayer", TableInfo.Column("injectedFlashPlayer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("injectedShockwaveRuntime", TableInfo.Column("injectedShockwaveRuntime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("lockMouseToGame", TableInfo.Column("lockMouseToGame", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("allowedOrientations", TableInfo.Column("allowedOrientations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("gameAlignment", TableInfo.Column("gameAlignment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("avoidDisplayCutout", TableInfo.Column("avoidDisplayCutout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("gameBackground", TableInfo.Column("gameBackground", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("onScreenLayoutOpacity", TableInfo.Column("onScreenLayoutOpacity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("flashRuntime", TableInfo.Column("flashRuntime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("webPlayer", TableInfo.Column("webPlayer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("shockwaveRuntime", TableInfo.Column("shockwaveRuntime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("framerate", TableInfo.Column("framerate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("savedataLocationUri", TableInfo.Column("savedataLocationUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("pauseGameOnFocusLost", TableInfo.Column("pauseGameOnFocusLost", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("quickPanelPausesContent", TableInfo.Column("quickPanelPausesContent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("dualScreenIntegration", TableInfo.Column("dualScreenIntegration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("confirmExit", TableInfo.Column("confirmExit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("onlyShowGameContent", TableInfo.Column("onlyShowGameContent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // showOnRecentlyPlayed is the one non-key column checked as NOT NULL. Making it
                // nullable in the entity or in CREATE TABLE alone would fail this check on every
                // existing file.
                _columnsGameSettings.put("showOnRecentlyPlayed", TableInfo.Column("showOnRecentlyPlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("trackPlayingTime", TableInfo.Column("trackPlayingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("enableRichPresence", TableInfo.Column("enableRichPresence", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("allowRemotePlayJoin", TableInfo.Column("allowRemotePlayJoin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGameSettings.put("runtimeVariants", TableInfo.Column("runtimeVariants", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGameSettings: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesGameSettings: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoGameSettings: TableInfo = TableInfo("game_settings", _columnsGameSettings, _foreignKeysGameSettings, _indicesGameSettings)
                val _existingGameSettings: TableInfo = read(connection, "game_settings")
                if (!_infoGameSettings.equals(_existingGameSettings)) {
                    return RoomOpenDelegate.ValidationResult(false, "game_settings(io.pelnoria.swiff.data.local.entity.GameSettingsEntity).\n Expected:\n" + _infoGameSettings + "\n Found:\n" + _existingGameSettings)
                }
                val _columnsOnScreenLayouts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsOnScreenLayouts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsOnScreenLayouts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsOnScreenLayouts.put("elementsJson", TableInfo.Column("elementsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsOnScreenLayouts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsOnScreenLayouts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsOnScreenLayouts.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysOnScreenLayouts: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesOnScreenLayouts: MutableSet<TableInfo.Index> = LinkedHashSet()
                // The live table must carry exactly this index set. A missing CREATE INDEX, or an
                // extra one, makes the sets unequal.
                _indicesOnScreenLayouts.add(TableInfo.Index("index_on_screen_layouts_gameId", false, listOf("gameId"), listOf("ASC")))
                val _infoOnScreenLayouts: TableInfo = TableInfo("on_screen_layouts", _columnsOnScreenLayouts, _foreignKeysOnScreenLayouts, _indicesOnScreenLayouts)
                val _existingOnScreenLayouts: TableInfo = read(connection, "on_screen_layouts")
                if (!_infoOnScreenLayouts.equals(_existingOnScreenLayouts)) {
                    return RoomOpenDelegate.ValidationResult(false, "on_screen_layouts(io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity).\n Expected:\n" + _infoOnScreenLayouts + "\n Found:\n" + _existingOnScreenLayouts)
                }
                val _columnsGamepadLayouts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsGamepadLayouts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("bindingsJson", TableInfo.Column("bindingsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("originGameId", TableInfo.Column("originGameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("syncEnabled", TableInfo.Column("syncEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGamepadLayouts.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGamepadLayouts: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesGamepadLayouts: MutableSet<TableInfo.Index> = LinkedHashSet()
                // Two index entries are expected for gamepad_layouts, one per game column. Both
                // must be present in the live table for the comparison to pass.
                _indicesGamepadLayouts.add(TableInfo.Index("index_gamepad_layouts_gameId", false, listOf("gameId"), listOf("ASC")))
                _indicesGamepadLayouts.add(TableInfo.Index("index_gamepad_layouts_originGameId", false, listOf("originGameId"), listOf("ASC")))
                val _infoGamepadLayouts: TableInfo = TableInfo("gamepad_layouts", _columnsGamepadLayouts, _foreignKeysGamepadLayouts, _indicesGamepadLayouts)
                val _existingGamepadLayouts: TableInfo = read(connection, "gamepad_layouts")
                if (!_infoGamepadLayouts.equals(_existingGamepadLayouts)) {
                    return RoomOpenDelegate.ValidationResult(false, "gamepad_layouts(io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity).\n Expected:\n" + _infoGamepadLayouts + "\n Found:\n" + _existingGamepadLayouts)
                }
                val _columnsPlayHistory: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsPlayHistory.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlayHistory.put("isCustom", TableInfo.Column("isCustom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlayHistory.put("playTimeMillis", TableInfo.Column("playTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPlayHistory.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPlayHistory: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesPlayHistory: MutableSet<TableInfo.Index> = LinkedHashSet()
                _indicesPlayHistory.add(TableInfo.Index("index_play_history_lastPlayedAt", false, listOf("lastPlayedAt"), listOf("ASC")))
                val _infoPlayHistory: TableInfo = TableInfo("play_history", _columnsPlayHistory, _foreignKeysPlayHistory, _indicesPlayHistory)
                val _existingPlayHistory: TableInfo = read(connection, "play_history")
                if (!_infoPlayHistory.equals(_existingPlayHistory)) {
                    return RoomOpenDelegate.ValidationResult(false, "play_history(io.pelnoria.swiff.data.local.entity.PlayHistoryEntity).\n Expected:\n" + _infoPlayHistory + "\n Found:\n" + _existingPlayHistory)
                }
                // Expects the twenty-two NOT NULL columns of the newgrounds_game_metadata CREATE
                // TABLE, none with a default, and gameId as the only key column.
                val _columnsNewgroundsGameMetadata: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsNewgroundsGameMetadata.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("portalId", TableInfo.Column("portalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("alternateTitles", TableInfo.Column("alternateTitles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("developer", TableInfo.Column("developer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("publisher", TableInfo.Column("publisher", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("series", TableInfo.Column("series", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("library", TableInfo.Column("library", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("playMode", TableInfo.Column("playMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("launchCommand", TableInfo.Column("launchCommand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("applicationPath", TableInfo.Column("applicationPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("screenshotUrl", TableInfo.Column("screenshotUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("dateAdded", TableInfo.Column("dateAdded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("dateModified", TableInfo.Column("dateModified", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsGameMetadata.put("logoRemoteUrl", TableInfo.Column("logoRemoteUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysNewgroundsGameMetadata: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesNewgroundsGameMetadata: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoNewgroundsGameMetadata: TableInfo = TableInfo("newgrounds_game_metadata", _columnsNewgroundsGameMetadata, _foreignKeysNewgroundsGameMetadata, _indicesNewgroundsGameMetadata)
                val _existingNewgroundsGameMetadata: TableInfo = read(connection, "newgrounds_game_metadata")
                if (!_infoNewgroundsGameMetadata.equals(_existingNewgroundsGameMetadata)) {
                    return RoomOpenDelegate.ValidationResult(false, "newgrounds_game_metadata(io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity).\n Expected:\n" + _infoNewgroundsGameMetadata + "\n Found:\n" + _existingNewgroundsGameMetadata)
                }
                val _columnsNewgroundsMedals: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsNewgroundsMedals.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("portalId", TableInfo.Column("portalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // id is declared third among the columns but gets key position 2, because
                // positions follow PRIMARY KEY(`gameId`, `id`) rather than column order; gameId is
                // 1.
                _columnsNewgroundsMedals.put("id", TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("difficulty", TableInfo.Column("difficulty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("secret", TableInfo.Column("secret", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("unlocked", TableInfo.Column("unlocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("iconPath", TableInfo.Column("iconPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("badgeOrder", TableInfo.Column("badgeOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNewgroundsMedals.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysNewgroundsMedals: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesNewgroundsMedals: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoNewgroundsMedals: TableInfo = TableInfo("newgrounds_medals", _columnsNewgroundsMedals, _foreignKeysNewgroundsMedals, _indicesNewgroundsMedals)
                val _existingNewgroundsMedals: TableInfo = read(connection, "newgrounds_medals")
                if (!_infoNewgroundsMedals.equals(_existingNewgroundsMedals)) {
                    return RoomOpenDelegate.ValidationResult(false, "newgrounds_medals(io.pelnoria.swiff.data.local.entity.NewgroundsMedalEntity).\n Expected:\n" + _infoNewgroundsMedals + "\n Found:\n" + _existingNewgroundsMedals)
                }
                // Reached only when all sixteen comparisons matched, so there is no message to
                // report.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * The shadow-table and view maps are empty because this schema declares no full-text tables
     * and no views. A table must also appear in the name list for observers of it to be notified
     * of writes.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
        val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "games", "tags", "additional_apps", "game_data", "download_state", "custom_games", "custom_metadata", "playlists", "liked_games", "gotd", "game_settings", "on_screen_layouts", "gamepad_layouts", "play_history", "newgrounds_game_metadata", "newgrounds_medals")
    }

    /**
     * Deletes every row from the sixteen listed tables but keeps their structure and
     * room_master_table. The false argument reports that there are no foreign keys to handle,
     * which matches the empty foreign-key sets checked in onValidateSchema.
     */
    public override fun clearAllTables() {
        super.performClear(false, "games", "tags", "additional_apps", "game_data", "download_state", "custom_games", "custom_metadata", "playlists", "liked_games", "gotd", "game_settings", "on_screen_layouts", "gamepad_layouts", "play_history", "newgrounds_game_metadata", "newgrounds_medals")
    }

    /**
     * Maps each data-access interface to the converter classes its implementation reports needing.
     * Room matches these against the converters supplied to the builder when the database is set
     * up.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
        _typeConvertersMap.put(GameDao::class, GameDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(TagDao::class, TagDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AdditionalAppDao::class, AdditionalAppDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GameDataDao::class, GameDataDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DownloadStateDao::class, DownloadStateDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CustomGameDao::class, CustomGameDao_Impl.requiredConverters)
        _typeConvertersMap.put(CustomMetadataDao::class, CustomMetadataDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LikedGameDao::class, LikedGameDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GotdDao::class, GotdDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GameSettingsDao::class, GameSettingsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(OnScreenLayoutDao::class, OnScreenLayoutDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GamepadLayoutDao::class, GamepadLayoutDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PlayHistoryDao::class, PlayHistoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(NewgroundsGameMetadataDao::class, NewgroundsGameMetadataDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(NewgroundsMedalDao::class, NewgroundsMedalDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set, so Room has no auto-migration spec classes to create or expect from
     * the builder.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so a change between schema versions is not covered by any automatic
     * migration from this class. It must come from migrations added to the Room builder, or from
     * destructive fallback.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    /**
     * Each accessor reads its lazy field, so repeated calls return the same instance for the life
     * of this database object, and only the first call pays the construction cost.
     */
    public override fun gameDao(): GameDao = _gameDao.value

    public override fun tagDao(): TagDao = _tagDao.value

    public override fun additionalAppDao(): AdditionalAppDao = _additionalAppDao.value

    public override fun gameDataDao(): GameDataDao = _gameDataDao.value

    public override fun downloadStateDao(): DownloadStateDao = _downloadStateDao.value

    public override fun customGameDao(): CustomGameDao = _customGameDao.value

    public override fun customMetadataDao(): CustomMetadataDao = _customMetadataDao.value

    public override fun playlistDao(): PlaylistDao = _playlistDao.value

    public override fun likedGameDao(): LikedGameDao = _likedGameDao.value

    public override fun gotdDao(): GotdDao = _gotdDao.value

    public override fun gameSettingsDao(): GameSettingsDao = _gameSettingsDao.value

    public override fun onScreenLayoutDao(): OnScreenLayoutDao = _onScreenLayoutDao.value

    public override fun gamepadLayoutDao(): GamepadLayoutDao = _gamepadLayoutDao.value

    public override fun playHistoryDao(): PlayHistoryDao = _playHistoryDao.value

    public override fun newgroundsGameMetadataDao(): NewgroundsGameMetadataDao = _newgroundsGameMetadataDao.value

    /**
     * Like the other accessors, it builds its implementation only when first requested, so a
     * data-access object that is never used is never built.
     */
    public override fun newgroundsMedalDao(): NewgroundsMedalDao = _newgroundsMedalDao.value
}
