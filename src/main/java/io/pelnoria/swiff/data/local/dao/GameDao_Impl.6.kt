package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Room DAO for the games table. Each query builds its SQL at call time, because the platform IN
 * list needs one placeholder per element of the platforms set.
 */
@Suppress("ktlint", "warnings")
internal class GameDao_Impl(
    __db: RoomDatabase
) : GameDao {
  private val db: RoomDatabase

  /**
   * One converter per DAO. It turns the stored alternateTitles and tags text back into lists for
   * every row read.
   */
  private val stringListConverter: StringListConverter

  init {
    this.db = __db
    this.stringListConverter = StringListConverter()
  }

  /**
   * Returns games whose platform is in platforms and which carry tag, sorted by title. An empty
   * platforms set produces "IN ()", which SQLite treats as false, so the result is an empty list.
   */
  public override suspend fun gamesWithTag(
    tag: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Tags are stored joined by char(31): match the tag as the whole value, first, last or middle element.
    _stringBuilder.append(") AND (tags COLLATE NOCASE = ")
    // The same tag value is bound to all four tag placeholders. Their order here must match the
    // +0..+3 offsets used when binding.
    _stringBuilder.append("?")
    // SQLite LIKE ignores ASCII case by default, which matches the NOCASE equality above. A % or _
    // inside tag acts as a LIKE wildcard in these three branches.
    _stringBuilder.append(" OR tags LIKE ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || char(31) || '%' OR tags LIKE '%' || char(31) || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR tags LIKE '%' || char(31) || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || char(31) || '%') AND (")
    // This is the nsfwFlag placeholder. When the flag is 0, every row passes. Any other value
    // keeps only rows whose nsfw is 0.
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    // The two flags mark the connection as read-only and say the block is not run in a
    // transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positional parameters start at 1. Platforms take 1..n, so after the loop _argIndex is n
        // + 1. For example, with 2 platforms the tag goes to 3, 4, 5 and 6, and nsfwFlag to 7.
        var _argIndex: Int = 1
        // The set's iteration order only decides which placeholder each platform fills. IN does
        // not depend on order, so the result is the same.
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _tmpTag: String = tag
        _stmt.bindText(_argIndex + 0, _tmpTag)
        val _tmpTag_1: String = tag
        _stmt.bindText(_argIndex + 1, _tmpTag_1)
        val _tmpTag_2: String = tag
        _stmt.bindText(_argIndex + 2, _tmpTag_2)
        val _tmpTag_3: String = tag
        _stmt.bindText(_argIndex + 3, _tmpTag_3)
        val _tmpNsfwFlag: Int = nsfwFlag
        _stmt.bindLong(_argIndex + 4, _tmpNsfwFlag.toLong())
        // Column positions are resolved once, before stepping. If a column is missing from SELECT
        // *, this throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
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
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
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
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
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
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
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
          // activeDataId is nullable, so NULL is checked before getLong. toInt() truncates values
          // outside the Int range.
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          // zipped has three states: NULL stays null, 0 becomes false, and any other integer
          // becomes true.
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          // nsfw is not null-checked here, unlike zipped. Any nonzero stored value maps to true.
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          // Arguments are positional. Their order must follow the GameEntity constructor exactly,
          // because several neighbouring fields are Strings and a swap would still compile.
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
   * Returns games on the given platforms whose developer equals developer, ignoring ASCII case,
   * sorted by title. An empty platforms set returns an empty list.
   */
  public override suspend fun gamesByDeveloper(
    developer: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // NOCASE folds only ASCII letters, so non-ASCII names must match case exactly.
    _stringBuilder.append(") AND developer COLLATE NOCASE = ")
    _stringBuilder.append("?")
    // This is the nsfwFlag placeholder. A flag of 0 lets every row through. Any other value keeps
    // only rows where nsfw is 0.
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Platforms fill 1..n, then developer takes n + 1 and nsfwFlag n + 2. For example, with 3
        // platforms that is 4 and 5.
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.bindText(_argIndex + 0, developer)
        val _tmpNsfwFlag: Int = nsfwFlag
        _stmt.bindLong(_argIndex + 1, _tmpNsfwFlag.toLong())
        // Resolved once per query. This throws if the games table lacks any of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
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
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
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
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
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
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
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
          // A NULL activeDataId stays null. Other values are narrowed from Long with toInt().
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          // NULL zipped stays null. Any nonzero integer reads as true.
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
          // The constructor arguments are positional and must keep GameEntity's field order.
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
   * Publisher lookup with the same shape as gamesByDeveloper: a platform IN list, then a
   * case-insensitive publisher match, then the nsfwFlag filter.
   */
  public override suspend fun gamesByPublisher(
    publisher: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND publisher COLLATE NOCASE = ")
    _stringBuilder.append("?")
    // The placeholder that follows holds nsfwFlag. A flag of 0 keeps all rows, and any other value
    // keeps only rows with nsfw 0.
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      publisherQuery(_sql, platforms, _inputSize, publisher, nsfwFlag, this, _connection)
    }
  }

  /**
   * The helper lives in the companion and has no instance, so it takes the DAO as _this to reach
   * its stringListConverter.
   */
  public companion object {
    // Binds the platforms and one text argument, then reads all matching game rows.
    private fun queryGamesByText(
      _sql: String,
      platforms: Set<String>,
      _inputSize: Int,
      text: String,
      _this: GameDao_Impl,
      _connection: SQLiteConnection,
    ): List<GameEntity> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // After the loop, _inputSize + 1 equals _argIndex, the first position after the platform
        // placeholders. Only this one extra parameter is bound here.
        _stmt.bindText(_inputSize + 1, text)
        // Column positions are looked up once per statement. A missing column throws before any
        // row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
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
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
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
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          // The converter instance comes from _this, so rows are parsed the same way as in the
          // instance methods.
          _tmpAlternateTitles = _this.stringListConverter.toList(_tmp)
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
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = _this.stringListConverter.toList(_tmp_1)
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
          // NULL activeDataId maps to null. Other values are truncated to Int.
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          // zipped keeps NULL as null. Otherwise nonzero means true.
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          // nsfw is read without a NULL check. Any nonzero value means true.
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
        // The list can be empty when no row matches. It is built fresh on each call.
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
