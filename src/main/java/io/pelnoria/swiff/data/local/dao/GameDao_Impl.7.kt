package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the games table. Every query opens one prepared statement and closes it in a
 * finally block, so a failed bind or a missing column never leaks the statement.
 */
@Suppress("ConvertToStringTemplate", "NAME_SHADOWING", "UNCHECKED_CAST", "RemoveRedundantQualifierName", "SimplifyBooleanWithConstants")
class GameDao_Impl(
  __stringListConverter: StringListConverter,
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  private val __stringListConverter: StringListConverter

  /**
   * Stores the injected database and list converter. All queries share this one converter for the
   * list-valued columns.
   */
  init {
    this.__db = __db
    this.__stringListConverter = __stringListConverter
  }

  /**
   * Finds games in the given platforms whose series matches case-insensitively, sorted by title.
   * An empty platforms set produces "IN ()", which SQLite accepts and matches nothing, so the
   * result is an empty list.
   */
  override suspend fun gamesBySeries(
    series: String,
    nsfwFilter: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    // Adds one "?" per platform, separated by commas. For example, three platforms give "IN
    // (?,?,?)". The binding loop below must fill exactly this many slots.
    appendPlaceholders(_stringBuilder, _inputSize)
    // NOCASE in SQLite folds only ASCII letters. "Zelda" and "ZELDA" match, but accented letters
    // of different case do not.
    _stringBuilder.append(") AND series COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    // When nsfwFilter is 0, the left side is true and every row passes. Any nonzero value keeps
    // only rows with nsfw = 0.
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    // Runs as a read-only call outside a transaction. This is the same pattern every other suspend
    // query here uses.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The series parameter follows the platform slots. With three platforms it binds to index
        // 4.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, series)
        // The filter is the last parameter. With three platforms it binds to index 5, so the count
        // of bound values must equal platforms.size + 2.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, nsfwFilter.toLong())
        // Column indices are resolved once, before stepping. If "SELECT *" no longer yields a
        // named column, this throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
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
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        // step() returns false after the last row, so no matches leaves the list empty instead of
        // failing.
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          // activeDataId and zipped are the only nullable columns. The code checks for NULL before
          // reading so they can map to null.
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            // toInt() keeps only the low 32 bits, so a stored value above Int.MAX_VALUE wraps to a
            // different number.
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          // Any nonzero stored value counts as true. For example, 2 becomes true, 0 becomes false,
          // and NULL stays null.
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          // nsfw is read without a NULL check. SQLite returns 0 for a NULL integer column, which
          // maps to false.
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as gamesBySeries, but it matches playMode instead of series. Binding order is
   * platforms, then playMode, then nsfwFilter.
   */
  override suspend fun gamesByPlayMode(
    playMode: String,
    nsfwFilter: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND playMode COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, playMode)
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, nsfwFilter.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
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
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of games in the given platforms, and emits again whenever the games table is
   * invalidated.
   */
  override fun observeCatalogGameCount(platforms: Set<String>): Flow<Int> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT COUNT(*) FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    // The placeholder count is fixed here, once per call. The query re-runs on every invalidation,
    // and each run binds the set again. The set's size must therefore stay the same for as long as
    // the flow is collected.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Watches only "games". Writes to other tables do not trigger a recount.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Int
        // COUNT(*) always returns one row. The 0 fallback applies only if no row comes back.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * True if at least one game has a searchText equal to the empty string. A NULL searchText does
   * not satisfy "= ''" and is not counted.
   */
  override suspend fun hasUnindexedGames(): Boolean {
    // EXISTS stops at the first match, so this stays cheap on a large table.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT EXISTS(SELECT 1 FROM games WHERE searchText = '')")
      try {
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits whether any game belongs to the given platforms. An empty set always yields false.
   */
  override fun observeHasCatalogGames(platforms: Set<String>): Flow<Boolean> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT EXISTS(SELECT 1 FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Boolean
        // EXISTS yields 0 or 1, and this maps it straight to a Boolean.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot exact match on platform. Unlike the series and playMode lookups, this comparison uses
   * the column's own collation rather than NOCASE.
   */
  override suspend fun countGamesByPlatform(platform: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM games WHERE platform = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable form of countGamesByPlatform. It re-queries when the games table changes.
   */
  override fun observeGameCountByPlatform(platform: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM games WHERE platform = ?"
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}
