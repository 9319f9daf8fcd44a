/*
 * Stores and watches a table of liked games, each row a game id with the time it was liked, on top
 * of a Room database. Writes go through performSuspending as writable transactions, while reads
 * are Flows from createFlow that run their query again whenever the liked_games table changes.
 * observeAll maps every row to an entity, newest first, and observeLiked reduces the table to one
 * yes-or-no answer for a single game. Every prepared statement is closed in a finally block, even
 * if reading fails.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.LikedGameEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LikedGameDao_Impl(
  __db: RoomDatabase,
) : LikedGameDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLikedGameEntity: EntityInsertAdapter<LikedGameEntity> = object :
      EntityInsertAdapter<LikedGameEntity>() {
    // OR REPLACE makes a row that clashes on a unique key replace the old one instead of failing
    // the insert.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `liked_games` (`gameId`,`likedAt`) VALUES (?,?)"

    // Bind indexes are 1-based and follow the column order of the query: 1 is gameId and 2 is
    // likedAt.
    protected override fun bind(statement: SQLiteStatement, entity: LikedGameEntity) {
      statement.bindText(1, entity.gameId)
      statement.bindLong(2, entity.likedAt)
    }
  }

  init {
    this.__db = __db
  }

  public override suspend fun upsert(entity: LikedGameEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLikedGameEntity.insert(_connection, entity)
  }

  public override fun observeAll(): Flow<List<LikedGameEntity>> {
    val _sql: String = "SELECT * FROM liked_games ORDER BY likedAt DESC"
    // The table list tells Room which table changes make this Flow query again and emit a new
    // list.
    return createFlow(__db, false, arrayOf("liked_games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name once, before the loop, and a missing column throws instead of
        // reading wrong data.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfLikedAt: Int = getColumnIndexOrThrow(_stmt, "likedAt")
        val _result: MutableList<LikedGameEntity> = mutableListOf()
        // An empty table never enters the loop and emits an empty list.
        while (_stmt.step()) {
          val _item: LikedGameEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpLikedAt: Long
          _tmpLikedAt = _stmt.getLong(_columnIndexOfLikedAt)
          _item = LikedGameEntity(_tmpGameId,_tmpLikedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeLiked(gameId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM liked_games WHERE gameId = ?)"
    return createFlow(__db, false, arrayOf("liked_games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _result: Boolean
        // EXISTS always yields one row holding 0 or 1, so a liked game gives 1 and true, and any
        // other game gives 0 and false.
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
   * Deleting an id that has no row removes nothing and raises no error.
   */
  public override suspend fun delete(gameId: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM liked_games WHERE gameId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, gameId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The entity uses only text and long columns, so no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
