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
 * Implements GameDao by building SQL text at call time, because the IN list needs one placeholder
 * per platform and its length isn't known until the call.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
public class GameDao_Impl(
  private val __db: RoomDatabase,
) : GameDao {
  /**
   * One converter instance is shared by every query and row in this DAO to turn the stored
   * alternateTitles and tags text back into lists.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * Returns the distinct non-blank developers for the given platforms, sorted ascending, honouring
   * the library filter and the NSFW switch.
   */
  public override suspend fun developers(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT developer FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    // Adds one placeholder per platform, so every later parameter index is shifted by the set
    // size. An empty set leaves the list empty, which SQLite treats as matching nothing, so the
    // result is then an empty list.
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    // filter is bound three times because each "?" is a separate positional parameter. An empty
    // filter keeps all libraries, "theatre" keeps rows whose library is theatre or contains
    // "animation", "arcade" keeps every other row, and any other value matches no row.
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND developer != '' AND (")
    // hideNsfw equal to 0 returns every row, and any other value keeps only rows with nsfw = 0.
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY developer")
    val _sql: String = _stringBuilder.toString()
    // Runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Worked example with 3 platforms: platforms take 1 to 3, filter takes 4, 5 and 6, and
        // hideNsfw takes 7. These offsets must follow the placeholder order in the SQL text above.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          // Column 0 is the only selected column.
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        // The statement is closed even when binding or stepping throws, so the prepared statement
        // is never left open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Same query shape as developers, over the publisher column. The offsets stay in step with the
   * SQL text only while both keep the same placeholder order.
   */
  public override suspend fun publishers(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT publisher FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND publisher != '' AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY publisher")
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
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query shape as developers, over the series column. Blank series values are excluded.
   */
  public override suspend fun series(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT series FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND series != '' AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY series")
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
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query shape as developers, over the playMode column. Blank play modes are excluded.
   */
  public override suspend fun playModes(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT playMode FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND playMode != '' AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY playMode")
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
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that re-runs the query whenever the games table is invalidated and emits the
   * full new list each time. Unlike searchOnce, this query has no NSFW condition, so it can return
   * NSFW rows.
   */
  public override fun search(
    filter: String,
    limit: Int,
    platforms: Set<String>,
  ): Flow<List<GameEntity>> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    // An empty filter matches every row on the selected platforms. Otherwise the filter is a
    // substring match across nine columns. SQLite's LIKE ignores case only for ASCII letters, and
    // a % or _ inside filter acts as a wildcard.
    _stringBuilder.append(" = '' OR title LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR alternateTitles LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR description LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR developer LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR publisher LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR series LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR playMode LIKE '%' || ")
    _stringBuilder.append("?")
    // tags and alternateTitles are matched against their stored text form, not the decoded list.
    _stringBuilder.append(" || '%' OR tags LIKE '%' || ")
    _stringBuilder.append("?")
    // Rows are sorted by title before LIMIT is applied, so the same top rows come back for the
    // same data. In SQLite, a negative limit means no limit.
    _stringBuilder.append(" || '%') ORDER BY title LIMIT ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    // Not run in a transaction. Observing "games" means writes to that table cause a new emission.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // filter fills nine consecutive slots after the platforms. With 2 platforms that is slots
        // 3 to 11, and limit then goes to slot 12.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 5 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 6 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 7 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 8 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 9 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 10 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column indexes are looked up by name once, before the row loop, so the column order of
        // SELECT * does not matter. A column missing from the table throws here instead of reading
        // wrong data.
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
          val _item: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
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
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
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
          // isNull is checked first because reading a NULL integer returns 0, and that would turn
          // "no active data" into the id 0.
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            // The stored 64-bit value is narrowed to Int, so values outside the Int range wrap.
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          // zipped stays null when the column is NULL. Otherwise any non-zero value means true.
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          // nsfw is read without a null check, so a NULL is read as 0 and becomes false.
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          // Arguments are passed by position, so this order must match the GameEntity constructor
          // parameter order.
          _item = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of search that also applies the NSFW switch. It reads the current rows once,
   * read-only and outside a transaction, instead of observing the table.
   */
  public override suspend fun searchOnce(
    filter: String,
    limit: Int,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    _stringBuilder.appendPlaceholders(_inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR title LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR alternateTitles LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR description LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR developer LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR publisher LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR series LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR playMode LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR tags LIKE '%' || ")
    _stringBuilder.append("?")
    // hideNsfw sits after the text conditions and before LIMIT. It follows the same rule as the
    // list queries: 0 keeps all rows, and anything else keeps only rows with nsfw = 0.
    _stringBuilder.append(" || '%') AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title LIMIT ")
    _stringBuilder.append("?")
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
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 5 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 6 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 7 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 8 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 9 + _inputSize
        _stmt.bindText(_argIndex, filter)
        // Worked example with 2 platforms: filter takes slots 3 to 11, hideNsfw takes 12, and
        // limit takes 13. Changing the clause order in the SQL text means shifting these offsets
        // to match.
        _argIndex = 10 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        _argIndex = 11 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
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
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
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
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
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
        _result
      } finally {
        _stmt.close()
      }
    }
  }

}
