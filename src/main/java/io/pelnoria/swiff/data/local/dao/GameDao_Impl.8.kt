package io.pelnoria.swiff.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndex
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class GameDao_Impl(
    __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  private val __stringListConverter: StringListConverter =
      StringListConverter()

  init {
    this.__db = __db
  }

  // Runs a query with one text argument and returns the first column of the first row, or 0 when there is no row.
  private fun countWithText(
    sql: String,
    text: String,
    connection: SQLiteConnection,
  ): Int {
    // The statement is closed in finally, so it is released even when binding or stepping throws.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      val _result: Int
      if (_stmt.step()) {
        // Only the first row's first column is used. SQLite hands it back as a Long, which is
        // narrowed to Int here.
        _result = _stmt.getLong(0).toInt()
      } else {
        // An empty result counts as zero, so a caller cannot tell "no row" from a real count of 0.
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteCatalogByPlatform(platform: String) {
    // Runs as a write inside a transaction, so the subquery and the delete see the same state of
    // download_state.
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM games WHERE platform = ? AND id NOT IN (SELECT gameId FROM download_state WHERE status = 'installed')"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row changes nothing and raises no error.
   */
  public override suspend fun setPlatform(id: String, platform: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE games SET platform = ? WHERE id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // A single step runs the UPDATE. No rows come back to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun filteredGames(query: SupportSQLiteQuery): List<GameEntity> {
    // The caller's SQL and bound arguments are taken into a Room query once, before the database
    // call. They are then replayed onto the statement prepared on the connection.
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    // Read-only and not in a transaction, because this query only selects.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments must be bound before the first step, or the placeholders in the caller's SQL
        // run unbound.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<GameEntity> = mutableListOf()
        // A query that matches no rows returns an empty list, not null.
        while (_stmt.step()) {
          val _item: GameEntity
          _item = __entityStatementConverter(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No converters need to be supplied from outside, because StringListConverter is created
     * directly by this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }

  /**
   * Columns are found by name, so a raw query may select them in any order or add extra ones.
   * Every non-null String or list field throws IllegalStateException if its column is absent from
   * the result.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): GameEntity {
    val _columnIndexOfId: Int = getColumnIndex(statement, "id")
    val _columnIndexOfTitle: Int = getColumnIndex(statement, "title")
    val _columnIndexOfAlternateTitles: Int = getColumnIndex(statement, "alternateTitles")
    val _columnIndexOfDescription: Int = getColumnIndex(statement, "description")
    val _columnIndexOfDeveloper: Int = getColumnIndex(statement, "developer")
    val _columnIndexOfPublisher: Int = getColumnIndex(statement, "publisher")
    val _columnIndexOfSeries: Int = getColumnIndex(statement, "series")
    val _columnIndexOfLibrary: Int = getColumnIndex(statement, "library")
    val _columnIndexOfPlatform: Int = getColumnIndex(statement, "platform")
    val _columnIndexOfPlayMode: Int = getColumnIndex(statement, "playMode")
    val _columnIndexOfReleaseDate: Int = getColumnIndex(statement,
        "releaseDate")
    val _columnIndexOfTags: Int = getColumnIndex(statement, "tags")
    val _columnIndexOfSource: Int = getColumnIndex(statement, "source")
    val _columnIndexOfLaunchCommand: Int = getColumnIndex(statement, "launchCommand")
    val _columnIndexOfApplicationPath: Int = getColumnIndex(statement, "applicationPath")
    val _columnIndexOfLogoUrl: Int = getColumnIndex(statement, "logoUrl")
    val _columnIndexOfScreenshotUrl: Int = getColumnIndex(statement, "screenshotUrl")
    val _columnIndexOfDateAdded: Int = getColumnIndex(statement, "dateAdded")
    val _columnIndexOfDateModified: Int = getColumnIndex(statement, "dateModified")
    val _columnIndexOfActiveDataId: Int = getColumnIndex(statement, "activeDataId")
    val _columnIndexOfZipped: Int = getColumnIndex(statement, "zipped")
    val _columnIndexOfNsfw: Int = getColumnIndex(statement, "nsfw")
    val _columnIndexOfSearchText: Int = getColumnIndex(statement, "searchText")
    val _tmpId: String
    if (_columnIndexOfId == -1) {
      error("Missing column 'id' for a NON-NULL value, column not found in result.")
    } else {
      _tmpId = statement.getText(_columnIndexOfId)
    }
    val _tmpTitle: String
    if (_columnIndexOfTitle == -1) {
      error("Missing column 'title' for a NON-NULL value, column not found in result.")
    } else {
      _tmpTitle = statement.getText(_columnIndexOfTitle)
    }
    val _tmpAlternateTitles: List<String>
    if (_columnIndexOfAlternateTitles == -1) {
      error("Missing column 'alternateTitles' for a NON-NULL value, column not found in result.")
    } else {
      // Stored as a single text column and split back into a list by StringListConverter. The same
      // applies to tags.
      _tmpAlternateTitles = __stringListConverter.toList(statement.getText(_columnIndexOfAlternateTitles))
    }
    val _tmpDescription: String
    if (_columnIndexOfDescription == -1) {
      error("Missing column 'description' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDescription = statement.getText(_columnIndexOfDescription)
    }
    val _tmpDeveloper: String
    if (_columnIndexOfDeveloper == -1) {
      error("Missing column 'developer' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDeveloper = statement.getText(_columnIndexOfDeveloper)
    }
    val _tmpPublisher: String
    if (_columnIndexOfPublisher == -1) {
      error("Missing column 'publisher' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPublisher = statement.getText(_columnIndexOfPublisher)
    }
    val _tmpSeries: String
    if (_columnIndexOfSeries == -1) {
      error("Missing column 'series' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSeries = statement.getText(_columnIndexOfSeries)
    }
    val _tmpLibrary: String
    if (_columnIndexOfLibrary == -1) {
      error("Missing column 'library' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLibrary = statement.getText(_columnIndexOfLibrary)
    }
    val _tmpPlatform: String
    if (_columnIndexOfPlatform == -1) {
      error("Missing column 'platform' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPlatform = statement.getText(_columnIndexOfPlatform)
    }
    val _tmpPlayMode: String
    if (_columnIndexOfPlayMode == -1) {
      error("Missing column 'playMode' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPlayMode = statement.getText(_columnIndexOfPlayMode)
    }
    val _tmpReleaseDate: String
    if (_columnIndexOfReleaseDate == -1) {
      error("Missing column 'releaseDate' for a NON-NULL value, column not found in result.")
    } else {
      _tmpReleaseDate = statement.getText(_columnIndexOfReleaseDate)
    }
    val _tmpTags: List<String>
    if (_columnIndexOfTags == -1) {
      error("Missing column 'tags' for a NON-NULL value, column not found in result.")
    } else {
      _tmpTags = __stringListConverter.toList(statement.getText(_columnIndexOfTags))
    }
    val _tmpSource: String
    if (_columnIndexOfSource == -1) {
      error("Missing column 'source' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSource = statement.getText(_columnIndexOfSource)
    }
    val _tmpLaunchCommand: String
    if (_columnIndexOfLaunchCommand == -1) {
      error("Missing column 'launchCommand' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLaunchCommand = statement.getText(_columnIndexOfLaunchCommand)
    }
    val _tmpApplicationPath: String
    if (_columnIndexOfApplicationPath == -1) {
      error("Missing column 'applicationPath' for a NON-NULL value, column not found in result.")
    } else {
      _tmpApplicationPath = statement.getText(_columnIndexOfApplicationPath)
    }
    val _tmpLogoUrl: String
    if (_columnIndexOfLogoUrl == -1) {
      error("Missing column 'logoUrl' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLogoUrl = statement.getText(_columnIndexOfLogoUrl)
    }
    val _tmpScreenshotUrl: String
    if (_columnIndexOfScreenshotUrl == -1) {
      error("Missing column 'screenshotUrl' for a NON-NULL value, column not found in result.")
    } else {
      _tmpScreenshotUrl = statement.getText(_columnIndexOfScreenshotUrl)
    }
    val _tmpDateAdded: String
    if (_columnIndexOfDateAdded == -1) {
      error("Missing column 'dateAdded' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDateAdded = statement.getText(_columnIndexOfDateAdded)
    }
    val _tmpDateModified: String
    if (_columnIndexOfDateModified == -1) {
      error("Missing column 'dateModified' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDateModified = statement.getText(_columnIndexOfDateModified)
    }
    val _tmpActiveDataId: Int?
    if (_columnIndexOfActiveDataId == -1) {
      _tmpActiveDataId = null
    } else {
      if (statement.isNull(_columnIndexOfActiveDataId)) {
        _tmpActiveDataId = null
      } else {
        // The integer is read as a Long and narrowed to Int.
        _tmpActiveDataId = statement.getLong(_columnIndexOfActiveDataId).toInt()
      }
    }
    val _tmpZipped: Boolean?
    if (_columnIndexOfZipped == -1) {
      _tmpZipped = null
    } else {
      val _tmp: Int?
      if (statement.isNull(_columnIndexOfZipped)) {
        _tmp = null
      } else {
        _tmp = statement.getLong(_columnIndexOfZipped).toInt()
      }
      // Three-state value. A missing column or SQL NULL gives null, 0 gives false, and any other
      // number gives true, so a stored 2 reads as true.
      _tmpZipped = _tmp?.let { it != 0 }
    }
    val _tmpNsfw: Boolean
    // A result without an nsfw column reads as false rather than failing. When the column is
    // present, its value is read without a null check and any nonzero number counts as true.
    if (_columnIndexOfNsfw == -1) {
      _tmpNsfw = false
    } else {
      val _tmp_1: Int
      _tmp_1 = statement.getLong(_columnIndexOfNsfw).toInt()
      _tmpNsfw = _tmp_1 != 0
    }
    val _tmpSearchText: String
    if (_columnIndexOfSearchText == -1) {
      error("Missing column 'searchText' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSearchText = statement.getText(_columnIndexOfSearchText)
    }
    return GameEntity(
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
  }
}
