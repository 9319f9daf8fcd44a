package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity

@Suppress("ktlint:standard:backing-property-naming", "unchecked_cast", "LocalVariableName")
public class GameDao_Impl : GameDao {
    private val db: RoomDatabase

    /**
     * One converter per DAO instance, reused for every row of every query.
     */
    private val stringListConverter: StringListConverter = StringListConverter()

    /**
     * Text search over eight columns, filtered to the given platforms. It returns at most limit
     * rows sorted by title. Placeholder count is platforms.size + 11: the platforms, nine copies
     * of query, then nsfw, then limit.
     */
    override suspend fun broadSearch(
        query: String,
        limit: Int,
        nsfw: Int,
        platforms: Set<String>,
    ): List<GameEntity> {
        // Built on every call because the IN list length depends on platforms.size.
        val _sql: String =
            buildString {
                append("SELECT * FROM games WHERE platform IN (")
                val _inputSize: Int = platforms.size
                // With an empty set the IN list is empty, so no row's platform can match and the
                // result is empty.
                appendPlaceholders(_inputSize)
                append(") AND (")
                // An empty query makes this group true for every row, so only the platform and
                // nsfw filters apply.
                append("?")
                // LIKE here is SQLite's, which ignores ASCII case by default. The query is not
                // escaped, so a '%' or '_' typed in it acts as a wildcard. alternateTitles and
                // tags are matched against their stored converter text, not item by item.
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR description LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%' OR playMode LIKE '%' || ")
                append("?")
                append(" || '%' OR tags LIKE '%' || ")
                append("?")
                append(" || '%') AND (")
                // When the bound nsfw is 0 this group passes every row. Any other value keeps only
                // rows whose nsfw column is 0.
                append("?")
                append(" = 0 OR nsfw = 0)")
                // SQLite treats a negative LIMIT as no upper bound and LIMIT 0 as no rows.
                append(" ORDER BY title LIMIT ")
                append("?")
            }
        // Runs on a read-only connection without a transaction, so each call sees one statement's
        // snapshot only.
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQLite parameter indexes start at 1. With 3 platforms they take 1 to 3, query
                // takes 4 to 12, nsfw 13 and limit 14.
                var _argIndex: Int = 1
                for (_item: String in platforms) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // The query fills the empty check and all eight LIKE placeholders
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindLong(_argIndex, nsfw.toLong())
                _argIndex++
                _stmt.bindLong(_argIndex, limit.toLong())
                // Indexes are looked up by name once, before the loop. A column missing from the
                // SELECT * result throws here, before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int =
                    getColumnIndexOrThrow(_stmt, "alternateTitles")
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
                val _columnIndexOfApplicationPath: Int =
                    getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
                val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _result: MutableList<GameEntity> = mutableListOf()
                // step returns false after the last row, so no matching rows gives an empty list
                // rather than an error.
                while (_stmt.step()) {
                    val _item_1: GameEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    // The column holds one string that the converter turns back into the list.
                    _tmpAlternateTitles = stringListConverter.toList(_tmp)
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
                    _tmpTags = stringListConverter.toList(_tmp_1)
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
                    val _tmpActiveDataId: Int?
                    if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                        _tmpActiveDataId = null
                    } else {
                        // The column is read as a Long and narrowed to Int. A value outside Int
                        // range wraps, e.g. 4294967301 (2^32 + 5) becomes 5.
                        _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                    }
                    val _tmpZipped: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfZipped)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                    }
                    // NULL stays null, so "unknown" is kept apart from false. Any other value that
                    // is nonzero after the Int narrowing counts as true, e.g. 2 is true.
                    _tmpZipped = _tmp_2?.let { it != 0 }
                    val _tmpNsfw: Boolean
                    val _tmp_3: Int
                    // No null check here, unlike activeDataId and zipped. The column is read as a
                    // number and any nonzero value means true.
                    _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                    _tmpNsfw = _tmp_3 != 0
                    val _tmpSearchText: String
                    _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    _item_1 =
                        GameEntity(
                            id = _tmpId,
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
                            activeDataId = _tmpActiveDataId,
                            zipped = _tmpZipped,
                            nsfw = _tmpNsfw,
                            searchText = _tmpSearchText,
                        )
                    _result.add(_item_1)
                }
                _result
            } finally {
                // Runs after both normal return and exceptions, so the prepared statement is
                // always released.
                _stmt.close()
            }
        }
    }

    /**
     * Candidate lookup where each of up to six terms must match at least one of title,
     * alternateTitles, developer, publisher or series. Terms are ANDed, so every non-empty term
     * has to appear somewhere in a row. An empty term disables its group. description, playMode
     * and tags are not searched here. Placeholder count is platforms.size + 38.
     */
    override suspend fun identitySearchCandidates(
        term1: String,
        term2: String,
        term3: String,
        term4: String,
        term5: String,
        term6: String,
        limit: Int,
        nsfw: Int,
        platforms: Set<String>,
    ): List<GameEntity> {
        // The newlines and indentation are only whitespace inside the SQL and do not change its
        // meaning.
        val _sql: String =
            buildString {
                append("\n")
                append("        SELECT * FROM games\n")
                append("        WHERE platform IN (")
                val _inputSize: Int = platforms.size
                appendPlaceholders(_inputSize)
                append(")")
                append("\n")
                // One group per term. The first placeholder is the empty check and the next five
                // are that term's LIKE patterns. Unescaped '%' or '_' in a term act as wildcards.
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                // As in broadSearch, a bound nsfw of 0 passes every row and any other value keeps
                // only rows with nsfw = 0.
                append("        AND (")
                append("?")
                append(" = 0 OR nsfw = 0)")
                append("\n")
                append("        ORDER BY title")
                append("\n")
                append("        LIMIT ")
                append("?")
                append("\n")
                append("    ")
            }
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // With 2 platforms they take 1 to 2. term1 takes 3 to 8, term2 9 to 14, term3 15
                // to 20, term4 21 to 26, term5 27 to 32 and term6 33 to 38. nsfw is 39 and limit
                // is 40.
                var _argIndex: Int = 1
                for (_item: String in platforms) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // Each term fills the six placeholders of its own AND group
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindLong(_argIndex, nsfw.toLong())
                _argIndex++
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int =
                    getColumnIndexOrThrow(_stmt, "alternateTitles")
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
                val _columnIndexOfApplicationPath: Int =
                    getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
                val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _result: MutableList<GameEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: GameEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    _tmpAlternateTitles = stringListConverter.toList(_tmp)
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
                    _tmpTags = stringListConverter.toList(_tmp_1)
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
                    val _tmpActiveDataId: Int?
                    if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                        _tmpActiveDataId = null
                    } else {
                        _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                    }
                    val _tmpZipped: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfZipped)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                    }
                    _tmpZipped = _tmp_2?.let { it != 0 }
                    val _tmpNsfw: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                    _tmpNsfw = _tmp_3 != 0
                    val _tmpSearchText: String
                    _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    _item_1 =
                        GameEntity(
                            id = _tmpId,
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
                            activeDataId = _tmpActiveDataId,
                            zipped = _tmpZipped,
                            nsfw = _tmpNsfw,
                            searchText = _tmpSearchText,
                        )
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Fetches the rows whose id is in ids. An empty list yields "IN ()", which matches nothing, so
     * the result is empty. SQLite caps the number of bound parameters per statement, which bounds
     * ids.size, and platforms.size in the searches above.
     */
    override suspend fun gamesByIds(ids: List<String>): List<GameEntity> {
        val _sql: String =
            buildString {
                // There is no ORDER BY, so row order is not tied to the order of ids. A repeated
                // id still returns its row once, because IN tests membership.
                append("SELECT * FROM games WHERE id IN (")
                val _inputSize: Int = ids.size
                appendPlaceholders(_inputSize)
                append(")")
            }
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // buildList collects rows into a list that is read-only once returned. The block's
                // last expression becomes the result of performSuspending.
                buildList {
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                    val _columnIndexOfAlternateTitles: Int =
                        getColumnIndexOrThrow(_stmt, "alternateTitles")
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
                    val _columnIndexOfLaunchCommand: Int =
                        getColumnIndexOrThrow(_stmt, "launchCommand")
                    val _columnIndexOfApplicationPath: Int =
                        getColumnIndexOrThrow(_stmt, "applicationPath")
                    val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                    val _columnIndexOfScreenshotUrl: Int =
                        getColumnIndexOrThrow(_stmt, "screenshotUrl")
                    val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                    val _columnIndexOfDateModified: Int =
                        getColumnIndexOrThrow(_stmt, "dateModified")
                    val _columnIndexOfActiveDataId: Int =
                        getColumnIndexOrThrow(_stmt, "activeDataId")
                    val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                    val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                    val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                    while (_stmt.step()) {
                        val _item_1: GameEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpTitle: String
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                        val _tmpAlternateTitles: List<String>
                        val _tmp: String
                        _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                        _tmpAlternateTitles = stringListConverter.toList(_tmp)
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
                        _tmpTags = stringListConverter.toList(_tmp_1)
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
                        val _tmpActiveDataId: Int?
                        if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                            _tmpActiveDataId = null
                        } else {
                            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                        }
                        val _tmpZipped: Boolean?
                        val _tmp_2: Int?
                        if (_stmt.isNull(_columnIndexOfZipped)) {
                            _tmp_2 = null
                        } else {
                            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                        }
                        _tmpZipped = _tmp_2?.let { it != 0 }
                        val _tmpNsfw: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                        _tmpNsfw = _tmp_3 != 0
                        val _tmpSearchText: String
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                        _item_1 =
                            GameEntity(
                                id = _tmpId,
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
                                activeDataId = _tmpActiveDataId,
                                zipped = _tmpZipped,
                                nsfw = _tmpNsfw,
                                searchText = _tmpSearchText,
                            )
                        add(_item_1)
                    }
                }
            } finally {
                _stmt.close()
            }
        }
    }
}
