/*
 * Implements GameDataDao against the game_data table of a Room database, turning each
 * GameDataEntity into a ten-column row and back again. All writes go through one insert adapter
 * built in init, which uses INSERT OR REPLACE so that a conflicting row is overwritten rather than
 * rejected. Every read binds the game id, looks up column indexes by name, then steps through the
 * rows to build entities, with parameters the only column allowed to be NULL. observeForGame
 * returns a Flow that reruns its query whenever game_data changes, while the other reads run once
 * inside a read-only suspending call. deleteCatalogByPlatform also reads the games and
 * download_state tables to decide which rows to remove.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:no-consecutive-comments", "ktlint:standard:trailing-comma-on-declaration-site", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:no-consecutive-blank-lines", "UNNECESSARY_NOT_NULL_ASSERTION")
internal class GameDataDao_Impl(
  __db: RoomDatabase,
) : GameDataDao {
  /**
   * Database that every query and write runs against; assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsertAll call, so its SQL and binding logic are not
   * rebuilt for each batch.
   */
  private val __insertAdapterOfGameDataEntity: EntityInsertAdapter<GameDataEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGameDataEntity = object : EntityInsertAdapter<GameDataEntity>() {
      // The column order here fixes the placeholder positions used in bind, from 1 for id to 10
      // for launchCommand, so adding or moving a column means changing both together. OR REPLACE
      // makes a uniqueness clash delete the old row and insert the new one, which is what lets
      // upsertAll overwrite existing rows.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `game_data` (`id`,`gameId`,`title`,`dateAdded`,`sha256`,`crc32`,`size`,`parameters`,`applicationPath`,`launchCommand`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameDataEntity) {
        // id and crc32 are Int fields widened to Long for SQLite's integer binding; every read
        // narrows them back with toInt, so the value round-trips unchanged, for example a crc32 of
        // -1 is stored as -1 and read back as -1.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.gameId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.dateAdded)
        statement.bindText(5, entity.sha256)
        statement.bindLong(6, entity.crc32.toLong())
        statement.bindLong(7, entity.size)
        // parameters is the only nullable field; copying it into a local lets the null check hold,
        // and a null is stored as SQL NULL rather than as text.
        val _tmpParameters: String? = entity.parameters
        if (_tmpParameters == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParameters)
        }
        statement.bindText(9, entity.applicationPath)
        statement.bindText(10, entity.launchCommand)
      }
    }
  }

  /**
   * Runs as a writable call inside one transaction, so either the whole list is stored or, if any
   * row throws, none of it is; an empty list inserts nothing.
   */
  public override suspend fun upsertAll(list: List<GameDataEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameDataEntity.insert(_connection, list)
  }

  /**
   * The Flow emits the current rows for gameId and then queries again each time game_data is
   * invalidated, so any upsert or delete on that table triggers a new emission. dateAdded is text,
   * so ORDER BY sorts it as strings and follows chronological order only when the stored strings
   * sort that way.
   */
  public override fun observeForGame(gameId: String): Flow<List<GameDataEntity>> {
    val _sql: String = "SELECT * FROM game_data WHERE gameId = ? ORDER BY dateAdded"
    return createFlow(__db, false, arrayOf("game_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the single placeholder, gameId, at position 1.
        _stmt.bindText(_argIndex, gameId)
        // Indexes are resolved by column name once per run, before stepping, so the column order
        // that SELECT * returns does not matter; a missing column throws here instead of yielding
        // wrong values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: MutableList<GameDataEntity> = mutableListOf()
        // step returns false once the rows run out, so a gameId with no rows gives an empty list
        // rather than null.
        while (_stmt.step()) {
          val _item: GameDataEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpCrc32: Int
          _tmpCrc32 = _stmt.getLong(_columnIndexOfCrc32).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          // NULL is checked before reading so that a missing parameters value becomes null instead
          // of being read as text.
          val _tmpParameters: String?
          if (_stmt.isNull(_columnIndexOfParameters)) {
            _tmpParameters = null
          } else {
            _tmpParameters = _stmt.getText(_columnIndexOfParameters)
          }
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          // Arguments are passed by position and must stay in the same order as the GameDataEntity
          // constructor.
          _item = GameDataEntity(_tmpId,_tmpGameId,_tmpTitle,_tmpDateAdded,_tmpSha256,_tmpCrc32,_tmpSize,_tmpParameters,_tmpApplicationPath,_tmpLaunchCommand)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as observeForGame, but run once as a read-only, non-transactional call
   * that returns a snapshot list instead of a Flow.
   */
  public override suspend fun forGame(gameId: String): List<GameDataEntity> {
    val _sql: String = "SELECT * FROM game_data WHERE gameId = ? ORDER BY dateAdded"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: MutableList<GameDataEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameDataEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpCrc32: Int
          _tmpCrc32 = _stmt.getLong(_columnIndexOfCrc32).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpParameters: String?
          if (_stmt.isNull(_columnIndexOfParameters)) {
            _tmpParameters = null
          } else {
            _tmpParameters = _stmt.getText(_columnIndexOfParameters)
          }
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _item = GameDataEntity(_tmpId,_tmpGameId,_tmpTitle,_tmpDateAdded,_tmpSha256,_tmpCrc32,_tmpSize,_tmpParameters,_tmpApplicationPath,_tmpLaunchCommand)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A row matches only if both gameId and id match; LIMIT 1 stops after the first match, and null
   * is returned when neither the game nor the id lines up.
   */
  public override suspend fun findForGame(gameId: String, id: Int): GameDataEntity? {
    val _sql: String = "SELECT * FROM game_data WHERE gameId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 2
        // id is bound as the second placeholder, widened from Int to Long.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        // Set in both branches: the mapped entity when step finds a row, null otherwise.
        val _result: GameDataEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpCrc32: Int
          _tmpCrc32 = _stmt.getLong(_columnIndexOfCrc32).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpParameters: String?
          if (_stmt.isNull(_columnIndexOfParameters)) {
            _tmpParameters = null
          } else {
            _tmpParameters = _stmt.getText(_columnIndexOfParameters)
          }
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _result = GameDataEntity(_tmpId,_tmpGameId,_tmpTitle,_tmpDateAdded,_tmpSha256,_tmpCrc32,_tmpSize,_tmpParameters,_tmpApplicationPath,_tmpLaunchCommand)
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
   * Sorting by dateAdded descending and keeping the first row returns the entry with the greatest
   * dateAdded string; it returns null when the game has no rows, and when several rows share that
   * value, which one is returned is not fixed by the query.
   */
  public override suspend fun findLatestForGame(gameId: String): GameDataEntity? {
    val _sql: String = "SELECT * FROM game_data WHERE gameId = ? ORDER BY dateAdded DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: GameDataEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpCrc32: Int
          _tmpCrc32 = _stmt.getLong(_columnIndexOfCrc32).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpParameters: String?
          if (_stmt.isNull(_columnIndexOfParameters)) {
            _tmpParameters = null
          } else {
            _tmpParameters = _stmt.getText(_columnIndexOfParameters)
          }
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _result = GameDataEntity(_tmpId,_tmpGameId,_tmpTitle,_tmpDateAdded,_tmpSha256,_tmpCrc32,_tmpSize,_tmpParameters,_tmpApplicationPath,_tmpLaunchCommand)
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
   * Deletes, in one write transaction, the game_data rows of every game on the given platform
   * except games listed in download_state with status 'installed'. For example, if a platform has
   * games A and B and only B is installed, only A's rows are removed, while rows of other
   * platforms are never touched.
   */
  public override suspend fun deleteCatalogByPlatform(platform: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM game_data WHERE gameId IN (SELECT id FROM games WHERE platform = ? AND id NOT IN (SELECT gameId FROM download_state WHERE status = 'installed'))"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, platform)
      // One step runs the DELETE, since the statement returns no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to text or integer bindings and
     * needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
