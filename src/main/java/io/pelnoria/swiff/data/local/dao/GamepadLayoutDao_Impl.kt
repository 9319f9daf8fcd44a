/*
 * Implements GamepadLayoutDao against the gamepad_layouts table of a RoomDatabase. The constructor
 * builds one insert adapter that upsert reuses. Each read method prepares its own statement, looks
 * up column indexes by name, copies each row into a GamepadLayoutEntity and closes the statement
 * in a finally block. Writes go through performSuspending inside a transaction, while find and
 * forGame run read-only without one. observeAll returns a Flow that Room re-queries whenever
 * gamepad_layouts is reported changed, so upsert and delete drive new emissions.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "KotlinRedundantDiagnosticSuppress",
    "LocalVariableName",
    "MayBeConstant",
    "PrivatePropertyName",
    "RedundantVisibilityModifier",
    "RemoveRedundantQualifierName",
    "UNNECESSARY_NOT_NULL_ASSERTION",
    "UNUSED_ANONYMOUS_PARAMETER",
)
public class GamepadLayoutDao_Impl(
  __db: RoomDatabase,
) : GamepadLayoutDao {
  private val __db: RoomDatabase

  /**
   * Holds the INSERT OR REPLACE definition; it is built once in init and shared by every upsert
   * call.
   */
  private val __insertAdapterOfGamepadLayoutEntity: EntityInsertAdapter<GamepadLayoutEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGamepadLayoutEntity = object :
        EntityInsertAdapter<GamepadLayoutEntity>() {
      // INSERT OR REPLACE means that a row clashing with an existing one on a primary key or
      // unique constraint causes the old row to be deleted and the new row written, which is what
      // turns upsert into insert-or-overwrite.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gamepad_layouts` (`id`,`name`,`bindingsJson`,`createdAt`,`updatedAt`,`origin`,`originGameId`,`syncEnabled`,`gameId`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Positions are 1-based and follow the column list in createQuery, so swapping two bind
      // calls would silently store values in the wrong columns whenever their types agree.
      protected override fun bind(statement: SQLiteStatement, entity: GamepadLayoutEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.bindingsJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.origin)
        statement.bindText(7, entity.originGameId)
        // SQLite has no boolean type, so syncEnabled is stored as 1 or 0, and the readers turn any
        // non-zero value back into true.
        val _tmp: Int = if (entity.syncEnabled) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindText(9, entity.gameId)
      }
    }
  }

  /**
   * The false, true arguments ask for a writable connection inside a transaction, so the insert
   * rolls back if it throws.
   */
  public override suspend fun upsert(entity: GamepadLayoutEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGamepadLayoutEntity.insert(_connection, entity)
  }

  /**
   * Emits the full list sorted by name, and emits again after any write Room reports against
   * gamepad_layouts, such as upsert or delete; an empty table yields an empty list, not null.
   */
  public override fun observeAll(): Flow<List<GamepadLayoutEntity>> {
    val _sql: String = "SELECT * FROM gamepad_layouts ORDER BY name"
    return createFlow(__db, false, arrayOf("gamepad_layouts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name rather than assumed, so SELECT * still works if the
        // table's column order differs from the constructor's; a missing column fails here before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBindingsJson: Int = getColumnIndexOrThrow(_stmt, "bindingsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginGameId: Int = getColumnIndexOrThrow(_stmt, "originGameId")
        val _columnIndexOfSyncEnabled: Int = getColumnIndexOrThrow(_stmt, "syncEnabled")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: MutableList<GamepadLayoutEntity> = mutableListOf<GamepadLayoutEntity>()
        // Each step advances to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: GamepadLayoutEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBindingsJson: String
          _tmpBindingsJson = _stmt.getText(_columnIndexOfBindingsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginGameId: String
          _tmpOriginGameId = _stmt.getText(_columnIndexOfOriginGameId)
          val _tmpSyncEnabled: Boolean
          val _tmp: Int
          // Example: a stored 1 gives true, 0 gives false, and any other integer such as 2 also
          // gives true.
          _tmp = _stmt.getLong(_columnIndexOfSyncEnabled).toInt()
          _tmpSyncEnabled = _tmp != 0
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _item = GamepadLayoutEntity(_tmpId,_tmpName,_tmpBindingsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpOrigin,_tmpOriginGameId,_tmpSyncEnabled,_tmpGameId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose id matches, or null when none does.
   */
  public override suspend fun find(id: String): GamepadLayoutEntity? {
    val _sql: String = "SELECT * FROM gamepad_layouts WHERE id = ? LIMIT 1"
    // Uses a read-only connection with no transaction, since a single SELECT needs none.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBindingsJson: Int = getColumnIndexOrThrow(_stmt, "bindingsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginGameId: Int = getColumnIndexOrThrow(_stmt, "originGameId")
        val _columnIndexOfSyncEnabled: Int = getColumnIndexOrThrow(_stmt, "syncEnabled")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: GamepadLayoutEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBindingsJson: String
          _tmpBindingsJson = _stmt.getText(_columnIndexOfBindingsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginGameId: String
          _tmpOriginGameId = _stmt.getText(_columnIndexOfOriginGameId)
          val _tmpSyncEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSyncEnabled).toInt()
          _tmpSyncEnabled = _tmp != 0
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _result = GamepadLayoutEntity(_tmpId,_tmpName,_tmpBindingsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpOrigin,_tmpOriginGameId,_tmpSyncEnabled,_tmpGameId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun forGame(gameId: String): List<GamepadLayoutEntity> {
    // The same gameId fills both placeholders, so a layout is returned if it belongs to the game
    // or was taken from it, and a row matching both columns appears only once. With no ORDER BY,
    // the list comes back in whatever order SQLite yields.
    val _sql: String = "SELECT * FROM gamepad_layouts WHERE gameId = ? OR originGameId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 2
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBindingsJson: Int = getColumnIndexOrThrow(_stmt, "bindingsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginGameId: Int = getColumnIndexOrThrow(_stmt, "originGameId")
        val _columnIndexOfSyncEnabled: Int = getColumnIndexOrThrow(_stmt, "syncEnabled")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: MutableList<GamepadLayoutEntity> = mutableListOf<GamepadLayoutEntity>()
        while (_stmt.step()) {
          val _item: GamepadLayoutEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBindingsJson: String
          _tmpBindingsJson = _stmt.getText(_columnIndexOfBindingsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginGameId: String
          _tmpOriginGameId = _stmt.getText(_columnIndexOfOriginGameId)
          val _tmpSyncEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSyncEnabled).toInt()
          _tmpSyncEnabled = _tmp != 0
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _item = GamepadLayoutEntity(_tmpId,_tmpName,_tmpBindingsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpOrigin,_tmpOriginGameId,_tmpSyncEnabled,_tmpGameId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM gamepad_layouts WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; an id with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no Room type converters, since every field maps directly to a
     * text or integer column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
