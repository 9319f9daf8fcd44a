package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  /**
   * There is one converter per DAO instance. The companion reaches it through the passed-in
   * instance because a companion has no instance of its own.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()
  init {
    // The constructor parameter shadows the property name, so the explicit this is required for
    // the assignment.
    this.__db = __db
  }

  public override fun observeGame(id: String, platforms: Set<String>): Flow<GameEntity?> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE id = ? AND platform IN (")
    val _inputSize = platforms.size
    // This appends one "?" per platform, so the placeholder count matches the number of values
    // bound. For two platforms the clause reads "platform IN (?,?)". An empty set gives "IN ()",
    // which SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    // LIMIT 1 means at most one row is read, even if several platforms in the set carry this id.
    _stringBuilder.append(") LIMIT 1")
    val _sql = _stringBuilder.toString()
    // The flow re-runs whenever the games table changes. The id placeholder comes before the
    // platform list, so platform values take bind indexes 2 through platforms.size + 1.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      readObservedGame(_sql, id, platforms, this, _connection)
    }
  }

  public override suspend fun gameCardsByIds(ids: List<String>): List<GameCardRow> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, title, developer, publisher, platform, tags, logoUrl ")
    _stringBuilder.append("FROM games WHERE id IN (")
    val _inputSize = ids.size
    // For ids ["a","b","c"] this produces "id IN (?,?,?)", bound at indexes 1 to 3. Duplicate ids
    // still return each matching row once. Without ORDER BY, rows need not come back in the order
    // of ids. The list size is capped by SQLite's host-parameter limit.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql = _stringBuilder.toString()
    // The two flags run the block read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        // Bind indexes start at 1, while the getText column indexes below start at 0.
        var _argIndex = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result = mutableListOf<GameCardRow>()
        while (_stmt.step()) {
          val _item_1: GameCardRow
          val _tmpId: String
          // These fixed positions 0 to 6 follow the SELECT list order. Reordering or inserting a
          // column in the SELECT without shifting these reads would put values in the wrong
          // fields.
          _tmpId = _stmt.getText(0)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(1)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(2)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(3)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(4)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(5)
          // Tags are stored as one text column and split back into a list by the shared converter.
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(6)
          _item_1 = GameCardRow(_tmpId,_tmpTitle,_tmpDeveloper,_tmpPublisher,_tmpPlatform,_tmpTags,_tmpLogoUrl)
          _result.add(_item_1)
        }
        _result
      } finally {
        // This runs on normal return and on exceptions from binding or mapping, so the statement
        // is always released.
        _stmt.close()
      }
    }
  }

  public override fun observeInstalledGames(platforms: Set<String>): Flow<List<GameEntity>> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT games.* FROM games ")
    // The INNER JOIN drops games with no download_state row. A game with several 'installed' rows
    // would appear once per row.
    _stringBuilder.append("INNER JOIN download_state ON games.id = download_state.gameId ")
    _stringBuilder.append("WHERE games.platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ")
    _stringBuilder.append("AND download_state.status = 'installed' ")
    // Rows are ordered by title. Games with equal titles come back in no fixed order.
    _stringBuilder.append("ORDER BY games.title")
    val _sql = _stringBuilder.toString()
    // The flow re-queries when either table changes. Without download_state here, a game becoming
    // installed or uninstalled would not cause a new emission.
    return createFlow(__db, false, arrayOf("games","download_state")) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Columns are looked up by name because "games.*" follows the table's column order. A
        // missing column throws here, before any row is read. The lookup is done once, not per
        // row.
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
        val _result = mutableListOf<GameEntity>()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          // Non-null String fields are read with getText and no null check, so these columns are
          // expected to hold no NULLs.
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
            // toInt keeps only the low 32 bits of the stored value; 4294967297 becomes 1.
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          // Nsfw has no NULL check, so a NULL here reads as 0 and maps to false.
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

  /**
   * This is the one-shot counterpart of observeInstalledGames, with the same SQL and mapping. It
   * returns the current list once instead of re-emitting on table changes.
   */
  public override suspend fun installedGames(platforms: Set<String>): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT games.* FROM games ")
    _stringBuilder.append("INNER JOIN download_state ON games.id = download_state.gameId ")
    _stringBuilder.append("WHERE games.platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ")
    _stringBuilder.append("AND download_state.status = 'installed' ")
    _stringBuilder.append("ORDER BY games.title")
    val _sql = _stringBuilder.toString()
    // The block runs read-only and outside a transaction. The statement is prepared and closed
    // inside the block, so it never outlives the connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        // The Set is iterated once in its own order. The order does not matter, because every
        // value lands in the same IN list.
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
        val _result = mutableListOf<GameEntity>()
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
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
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

  public companion object {
    // Runs the given query with the ids bound in order and maps every row to a GameEntity.
    private fun readGamesByIds(
      sql: String,
      ids: List<String>,
      _impl: GameDao_Impl,
      _connection: SQLiteConnection,
    ): List<GameEntity> {
      // The caller must supply SQL whose placeholders are exactly the ids, in order, starting at
      // index 1. Any other placeholder would shift every binding.
      val _stmt = _connection.prepare(sql)
      try {
        var _argIndex = 1
        for (_item: String in ids) {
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
        val _result = mutableListOf<GameEntity>()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          // The converter is reached through _impl because this function lives in the companion.
          _tmpAlternateTitles = _impl.__stringListConverter.toList(_tmp)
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
          _tmpTags = _impl.__stringListConverter.toList(_tmp_1)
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
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        // Returning inside try still runs the finally block, so the statement is closed before the
        // list reaches the caller.
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
