/*
 * Stores and reads rows of the newgrounds_game_metadata table through Room, mapping each
 * NewgroundsGameMetadataEntity to and from 22 columns. Writes go through one INSERT OR REPLACE
 * adapter built in init, whose bind step must fill placeholders in exactly the order its query
 * lists the columns; the two deletes prepare their own statements. Reads either return a single
 * snapshot (find) or a Flow that re-runs its query whenever the table is written (observeAll,
 * observe). The list fields alternateTitles and tags pass through one shared StringListConverter
 * in both directions, so what bind writes must be what the readers can parse back. Each statement
 * prepared here is closed in a finally block.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Silences warnings of the listed kinds, such as those for the underscore-prefixed local names
 * used throughout; it has no effect on behavior.
 */
@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_PROJECTION",
)
/**
 * Implements the DAO against the RoomDatabase passed in at construction; each method borrows a
 * connection from it through performSuspending or createFlow for the length of one call rather
 * than keeping one open.
 */
public class NewgroundsGameMetadataDao_Impl(
    __db: RoomDatabase,
) : NewgroundsGameMetadataDao {
    /**
     * Held for the object's lifetime and passed to every performSuspending and createFlow call
     * below; assigned in init rather than at declaration.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by every upsert call; it pairs the INSERT text with the bind
     * step that fills its placeholders.
     */
    private val __insertAdapterOfNewgroundsGameMetadataEntity: EntityInsertAdapter<NewgroundsGameMetadataEntity>

    /**
     * One instance serves both directions: fromList when binding alternateTitles and tags, toList
     * when reading them back in observeAll, observe and find.
     */
    private val __stringListConverter: StringListConverter = StringListConverter()

    init {
        // The constructor parameter has the same name as the field, so the this. prefix is what
        // makes the assignment target the field.
        this.__db = __db
        this.__insertAdapterOfNewgroundsGameMetadataEntity = object :
            EntityInsertAdapter<NewgroundsGameMetadataEntity>() {
            // With INSERT OR REPLACE, a row that clashes with an existing one on the primary key
            // or a unique constraint replaces it instead of failing, which is what lets upsert
            // handle both new and existing games. The 22 names here fix what placeholders 1 to 22
            // mean in bind.
            public override fun createQuery(): String =
                "INSERT OR REPLACE INTO `newgrounds_game_metadata` (`gameId`,`portalId`,`title`,`alternateTitles`,`description`,`developer`,`publisher`,`series`,`library`,`platform`,`playMode`,`releaseDate`,`tags`,`source`,`launchCommand`,`applicationPath`,`logoUrl`,`screenshotUrl`,`dateAdded`,`dateModified`,`updatedAt`,`logoRemoteUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Placeholder numbers are 1-based and must follow the column order in createQuery:
            // position 4 is alternateTitles and 13 is tags, so adding a column before tags in the
            // query without updating bind would shift positions 13 to 22 and write values into the
            // wrong columns.
            public override fun bind(statement: SQLiteStatement, entity: NewgroundsGameMetadataEntity) {
                statement.bindText(1, entity.gameId)
                statement.bindText(2, entity.portalId)
                statement.bindText(3, entity.title)
                // The list is flattened to one text value before binding, since a SQLite column
                // holds a single value; toList in the readers turns it back into a list.
                val _tmp: String = __stringListConverter.fromList(entity.alternateTitles)
                statement.bindText(4, _tmp)
                statement.bindText(5, entity.description)
                statement.bindText(6, entity.developer)
                statement.bindText(7, entity.publisher)
                statement.bindText(8, entity.series)
                statement.bindText(9, entity.library)
                statement.bindText(10, entity.platform)
                statement.bindText(11, entity.playMode)
                statement.bindText(12, entity.releaseDate)
                val _tmp_1: String = __stringListConverter.fromList(entity.tags)
                statement.bindText(13, _tmp_1)
                statement.bindText(14, entity.source)
                statement.bindText(15, entity.launchCommand)
                statement.bindText(16, entity.applicationPath)
                statement.bindText(17, entity.logoUrl)
                statement.bindText(18, entity.screenshotUrl)
                statement.bindText(19, entity.dateAdded)
                statement.bindText(20, entity.dateModified)
                // updatedAt is the only field bound as an integer; the other 21 are bound as text.
                statement.bindLong(21, entity.updatedAt)
                statement.bindText(22, entity.logoRemoteUrl)
            }
        }
    }

    /**
     * Runs the insert on a writable connection inside a transaction (isReadOnly false,
     * inTransaction true) and suspends until it finishes. Because of REPLACE, calling it twice
     * with entities that clash on the table's key leaves one row holding the later values.
     */
    public override suspend fun upsert(entity: NewgroundsGameMetadataEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfNewgroundsGameMetadataEntity.insert(_connection, entity)
    }

    /**
     * Emits the whole table as a list and emits again after each write to the table. Rows come in
     * whatever order SQLite returns them, since the query has no ORDER BY.
     */
    public override fun observeAll(): Flow<List<NewgroundsGameMetadataEntity>> {
        // SELECT * fetches every column of the table, so a column added later is fetched too but
        // is ignored unless it is mapped below.
        val _sql: String = "SELECT * FROM newgrounds_game_metadata"
        // Names newgrounds_game_metadata as the watched table, so an upsert or delete makes the
        // Flow re-run this block and emit a fresh list; the false argument means the read is not
        // wrapped in a transaction.
        return createFlow(__db, false, arrayOf("newgrounds_game_metadata")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name once per run of the query, so the mapping
                // does not depend on the table's physical column order; a name missing from the
                // result set throws here, before any row is read.
                val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
                val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
                val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfLogoRemoteUrl: Int = getColumnIndexOrThrow(_stmt, "logoRemoteUrl")
                // Stays empty when the table has no rows, so the Flow emits an empty list rather
                // than null.
                val _result: MutableList<NewgroundsGameMetadataEntity> = mutableListOf()
                // Each step() moves to the next row and returns false after the last one, which
                // ends the loop.
                while (_stmt.step()) {
                    val _item: NewgroundsGameMetadataEntity
                    val _tmpGameId: String
                    _tmpGameId = _stmt.getText(_columnIndexOfGameId)
                    val _tmpPortalId: String
                    _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    // Reverses the fromList call in bind; the stored text has to be in the form
                    // the converter produces, or the list read back will differ from the one
                    // written.
                    _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpDeveloper: String
                    _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                    val _tmpPublisher: String
                    _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                    val _tmpSeries: String
                    _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                    val _tmpLibrary: String
                    _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpPlayMode: String
                    _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                    val _tmpReleaseDate: String
                    _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                    val _tmpTags: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfTags)
                    _tmpTags = __stringListConverter.toList(_tmp_1)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpLaunchCommand: String
                    _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                    val _tmpApplicationPath: String
                    _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                    val _tmpLogoUrl: String
                    _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                    val _tmpScreenshotUrl: String
                    _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                    val _tmpDateAdded: String
                    _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                    val _tmpDateModified: String
                    _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                    val _tmpUpdatedAt: Long
                    // Read with getLong to match the bindLong used for position 21 on insert.
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpLogoRemoteUrl: String
                    _tmpLogoRemoteUrl = _stmt.getText(_columnIndexOfLogoRemoteUrl)
                    // All 22 values are read before the entity is built, because its constructor
                    // takes them all at once.
                    _item = NewgroundsGameMetadataEntity(
                        gameId = _tmpGameId,
                        portalId = _tmpPortalId,
                        title = _tmpTitle,
                        alternateTitles = _tmpAlternateTitles,
                        description = _tmpDescription,
                        developer = _tmpDeveloper,
                        publisher = _tmpPublisher,
                        series = _tmpSeries,
                        library = _tmpLibrary,
                        platform = _tmpPlatform,
                        playMode = _tmpPlayMode,
                        releaseDate = _tmpReleaseDate,
                        tags = _tmpTags,
                        source = _tmpSource,
                        launchCommand = _tmpLaunchCommand,
                        applicationPath = _tmpApplicationPath,
                        logoUrl = _tmpLogoUrl,
                        screenshotUrl = _tmpScreenshotUrl,
                        dateAdded = _tmpDateAdded,
                        dateModified = _tmpDateModified,
                        updatedAt = _tmpUpdatedAt,
                        logoRemoteUrl = _tmpLogoRemoteUrl,
                    )
                    _result.add(_item)
                }
                // As the last expression of the try block, this list is the value the Flow emits
                // for this run.
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a list
                // conversion throws partway through mapping.
                _stmt.close()
            }
        }
    }

    /**
     * Watches one game by id: emits the matching entity, or null when no row has that id.
     * Invalidation covers the whole table, so a write to any game's row re-runs the query; for
     * example, deleting game b makes observe("a") emit a's row again.
     */
    public override fun observe(gameId: String): Flow<NewgroundsGameMetadataEntity?> {
        // LIMIT 1 caps the result at one row, so at most one entity is mapped even if several rows
        // share the id.
        val _sql: String = "SELECT * FROM newgrounds_game_metadata WHERE gameId = ? LIMIT 1"
        return createFlow(__db, false, arrayOf("newgrounds_game_metadata")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // gameId is bound to placeholder 1, the only ? in the query; since the statement
                // is prepared inside the block, each re-run of the Flow binds it again.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, gameId)
                val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
                val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
                val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfLogoRemoteUrl: Int = getColumnIndexOrThrow(_stmt, "logoRemoteUrl")
                // Declared without a value and set on exactly one branch below, so the compiler
                // checks that both the found and the not-found cases assign it.
                val _result: NewgroundsGameMetadataEntity?
                if (_stmt.step()) {
                    val _tmpGameId: String
                    _tmpGameId = _stmt.getText(_columnIndexOfGameId)
                    val _tmpPortalId: String
                    _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpDeveloper: String
                    _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                    val _tmpPublisher: String
                    _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                    val _tmpSeries: String
                    _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                    val _tmpLibrary: String
                    _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpPlayMode: String
                    _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                    val _tmpReleaseDate: String
                    _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                    val _tmpTags: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfTags)
                    _tmpTags = __stringListConverter.toList(_tmp_1)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpLaunchCommand: String
                    _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                    val _tmpApplicationPath: String
                    _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                    val _tmpLogoUrl: String
                    _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                    val _tmpScreenshotUrl: String
                    _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                    val _tmpDateAdded: String
                    _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                    val _tmpDateModified: String
                    _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpLogoRemoteUrl: String
                    _tmpLogoRemoteUrl = _stmt.getText(_columnIndexOfLogoRemoteUrl)
                    _result = NewgroundsGameMetadataEntity(
                        gameId = _tmpGameId,
                        portalId = _tmpPortalId,
                        title = _tmpTitle,
                        alternateTitles = _tmpAlternateTitles,
                        description = _tmpDescription,
                        developer = _tmpDeveloper,
                        publisher = _tmpPublisher,
                        series = _tmpSeries,
                        library = _tmpLibrary,
                        platform = _tmpPlatform,
                        playMode = _tmpPlayMode,
                        releaseDate = _tmpReleaseDate,
                        tags = _tmpTags,
                        source = _tmpSource,
                        launchCommand = _tmpLaunchCommand,
                        applicationPath = _tmpApplicationPath,
                        logoUrl = _tmpLogoUrl,
                        screenshotUrl = _tmpScreenshotUrl,
                        dateAdded = _tmpDateAdded,
                        dateModified = _tmpDateModified,
                        updatedAt = _tmpUpdatedAt,
                        logoRemoteUrl = _tmpLogoRemoteUrl,
                    )
                } else {
                    // No row matched, e.g. for an id that was never upserted or one that was just
                    // deleted; the Flow then emits null.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot counterpart of observe with the same query and mapping: returns the current row or
     * null and does not watch for later changes.
     */
    public override suspend fun find(gameId: String): NewgroundsGameMetadataEntity? {
        val _sql: String = "SELECT * FROM newgrounds_game_metadata WHERE gameId = ? LIMIT 1"
        // Opened read-only (true) and outside a transaction (false), unlike the write methods,
        // which pass false and true.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Bound once, because find runs its query a single time.
                _stmt.bindText(_argIndex, gameId)
                val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
                val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
                val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfLogoRemoteUrl: Int = getColumnIndexOrThrow(_stmt, "logoRemoteUrl")
                val _result: NewgroundsGameMetadataEntity?
                if (_stmt.step()) {
                    val _tmpGameId: String
                    _tmpGameId = _stmt.getText(_columnIndexOfGameId)
                    val _tmpPortalId: String
                    _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpDeveloper: String
                    _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                    val _tmpPublisher: String
                    _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                    val _tmpSeries: String
                    _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                    val _tmpLibrary: String
                    _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpPlayMode: String
                    _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                    val _tmpReleaseDate: String
                    _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                    val _tmpTags: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfTags)
                    _tmpTags = __stringListConverter.toList(_tmp_1)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpLaunchCommand: String
                    _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                    val _tmpApplicationPath: String
                    _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                    val _tmpLogoUrl: String
                    _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                    val _tmpScreenshotUrl: String
                    _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                    val _tmpDateAdded: String
                    _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                    val _tmpDateModified: String
                    _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpLogoRemoteUrl: String
                    _tmpLogoRemoteUrl = _stmt.getText(_columnIndexOfLogoRemoteUrl)
                    _result = NewgroundsGameMetadataEntity(
                        gameId = _tmpGameId,
                        portalId = _tmpPortalId,
                        title = _tmpTitle,
                        alternateTitles = _tmpAlternateTitles,
                        description = _tmpDescription,
                        developer = _tmpDeveloper,
                        publisher = _tmpPublisher,
                        series = _tmpSeries,
                        library = _tmpLibrary,
                        platform = _tmpPlatform,
                        playMode = _tmpPlayMode,
                        releaseDate = _tmpReleaseDate,
                        tags = _tmpTags,
                        source = _tmpSource,
                        launchCommand = _tmpLaunchCommand,
                        applicationPath = _tmpApplicationPath,
                        logoUrl = _tmpLogoUrl,
                        screenshotUrl = _tmpScreenshotUrl,
                        dateAdded = _tmpDateAdded,
                        dateModified = _tmpDateModified,
                        updatedAt = _tmpUpdatedAt,
                        logoRemoteUrl = _tmpLogoRemoteUrl,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row inside a write transaction; on an empty table the DELETE matches nothing
     * and completes without error. Afterwards observeAll emits an empty list and observe emits
     * null.
     */
    public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM newgrounds_game_metadata"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // One step() runs the DELETE to completion; it yields no rows, so its return value is
            // ignored.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Deletes the rows whose gameId equals the argument; an id with no row deletes nothing and
     * does not raise an error.
     */
    public override suspend fun delete(gameId: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM newgrounds_game_metadata WHERE gameId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // gameId fills placeholder 1, the only ? in the DELETE.
            _stmt.bindText(_argIndex, gameId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * getRequiredConverters returns an empty list: the StringListConverter is built directly in
     * this class, so no converter classes are reported as required for this DAO.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
