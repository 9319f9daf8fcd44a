package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  private val __stringListConverter: StringListConverter = StringListConverter()

  init {
    this.__db = __db
  }

  /**
   * The two flags ask for a read-only connection and no transaction, since each method runs a
   * single SELECT.
   */
  public override suspend fun randomSeedTitle(platform: String, offset: Int):
      String? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT title FROM games WHERE platform = ? ORDER BY title LIMIT 1 OFFSET ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, platform)
      _argIndex = 2
      _stmt.bindLong(_argIndex, offset.toLong())
      val _result: String?
      if (_stmt.step()) {
        val _tmp: String?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      // Closing in finally releases the statement even when binding or reading throws.
      _stmt.close()
    }
  }

  public override suspend fun randomPage(
    platform: String,
    cursor: String,
    limit: Int,
    hideNsfw: Int,
  ): List<GameEntity> = performSuspending(__db, true, false) { _connection ->
    // A non-zero third argument keeps only rows with nsfw = 0
    val _sql: String = "SELECT * FROM games WHERE platform = ? AND title >= ? AND (? = 0 OR nsfw = 0) ORDER BY title LIMIT ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, platform)
      _argIndex = 2
      _stmt.bindText(_argIndex, cursor)
      _argIndex = 3
      // 0 returns every row. Any other value, such as 1, drops the rows whose nsfw is non-zero.
      _stmt.bindLong(_argIndex, hideNsfw.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, limit.toLong())
      // Indexes are looked up once per statement, before stepping. With SELECT *, a missing column
      // throws here before any row is read.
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
      // If no row matches, the result is an empty list rather than null.
      val _result: MutableList<GameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: GameEntity
        val _tmpId: String
        // The text columns are read without a null check, so the entity expects them to be
        // non-null.
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpAlternateTitles: List<String>
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
        // alternateTitles and tags are stored as single strings, and the shared converter turns
        // them back into lists.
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
          // A NULL activeDataId stays null. A stored value outside the Int range keeps only its
          // low 32 bits after toInt().
          _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
        }
        val _tmpZipped: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfZipped)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
        }
        // A NULL zipped stays null, 0 becomes false, and any other number becomes true. For
        // example, 2 reads as true.
        _tmpZipped = _tmp_2?.let { it != 0 }
        val _tmpNsfw: Boolean
        val _tmp_3: Int
        // nsfw has no null check, unlike zipped. Any non-zero value reads as true.
        _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
        _tmpNsfw = _tmp_3 != 0
        val _tmpSearchText: String
        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
        _item = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun findGame(id: String, platforms: Set<String>): GameEntity? {
    // The SQL is built before the connection is taken because the number of placeholders depends
    // on platforms.size: one '?' per element. An empty set gives "IN ()", which SQLite accepts and
    // which matches nothing, so the result is null.
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE id = ? AND platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(_inputSize)
      // LIMIT 1 returns at most one game. A matching id whose platform is outside the set gives
      // null.
      append(") LIMIT 1")
    }
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Index 1 is taken by id, so the platforms start at 2. Set iteration order decides which
        // platform gets which index, which does not matter for IN.
        _argIndex = 2
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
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
        val _result: GameEntity?
        if (_stmt.step()) {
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
          _result = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun gamesBySourceFragment(value: String, platforms: Set<String>):
      List<GameEntity> {
    // The platform placeholders come before the source fragment, so gamesBySourceQuery must bind
    // in that same order. An empty set matches no rows and returns an empty list.
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(_inputSize)
      // The fragment is joined with '%' on both sides inside SQL, so it matches anywhere in
      // source. Any '%' or '_' inside the bound value also acts as a LIKE wildcard, because there
      // is no ESCAPE clause. SQLite's LIKE ignores ASCII case by default.
      append(") AND source LIKE '%' || ")
      append("?")
      // Rows come back sorted by title so callers get a stable order across calls.
      append(" || '%' ORDER BY title")
    }
    return performSuspending(__db, true, false) { _connection ->
      gamesBySourceQuery(_sql, platforms, value, _connection)
    }
  }

  // Binds the platforms first, then the source fragment right after them.
  private fun gamesBySourceQuery(
    _sql: String,
    platforms: Set<String>,
    value: String,
    _connection: SQLiteConnection,
  ): List<GameEntity> {
    // The statement is prepared on the connection handed in by performSuspending, so this must
    // only be called from inside that block.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in platforms) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // The platform placeholders fill indices 1 through platforms.size, so the fragment takes the
      // next one. With three platforms they use 1, 2 and 3, and the fragment binds at 4. Changing
      // the placeholder order in the SQL means changing this arithmetic too.
      _argIndex = 1 + platforms.size
      _stmt.bindText(_argIndex, value)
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
        _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
        _result.add(_item_1)
      }
      // Returning from inside try still runs the finally block, so the statement is closed before
      // the list reaches the caller.
      return _result
    } finally {
      _stmt.close()
    }
  }

}
