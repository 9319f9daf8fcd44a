package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class PlayHistoryDao_Impl(
  __db: RoomDatabase,
) : PlayHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlayHistoryEntity: EntityInsertAdapter<PlayHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPlayHistoryEntity = object : EntityInsertAdapter<PlayHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `play_history` (`gameId`,`isCustom`,`playTimeMillis`,`lastPlayedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlayHistoryEntity) {
        statement.bindText(1, entity.gameId)
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindLong(3, entity.playTimeMillis)
        statement.bindLong(4, entity.lastPlayedAt)
      }
    }
  }

  public override suspend fun upsert(entity: PlayHistoryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPlayHistoryEntity.insert(_connection, entity)
  }

  public override fun observeRecent(limit: Int): Flow<List<PlayHistoryEntity>> {
    val _sql: String = "SELECT * FROM play_history ORDER BY lastPlayedAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("play_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _columnIndexOfPlayTimeMillis: Int = getColumnIndexOrThrow(_stmt, "playTimeMillis")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _result: MutableList<PlayHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlayHistoryEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpPlayTimeMillis: Long
          _tmpPlayTimeMillis = _stmt.getLong(_columnIndexOfPlayTimeMillis)
          val _tmpLastPlayedAt: Long
          _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          _item = PlayHistoryEntity(_tmpGameId,_tmpIsCustom,_tmpPlayTimeMillis,_tmpLastPlayedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observe(gameId: String): Flow<PlayHistoryEntity?> {
    val _sql: String = "SELECT * FROM play_history WHERE gameId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("play_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _columnIndexOfPlayTimeMillis: Int = getColumnIndexOrThrow(_stmt, "playTimeMillis")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _result: PlayHistoryEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpPlayTimeMillis: Long
          _tmpPlayTimeMillis = _stmt.getLong(_columnIndexOfPlayTimeMillis)
          val _tmpLastPlayedAt: Long
          _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          _result = PlayHistoryEntity(_tmpGameId,_tmpIsCustom,_tmpPlayTimeMillis,_tmpLastPlayedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(gameId: String): PlayHistoryEntity? {
    val _sql: String = "SELECT * FROM play_history WHERE gameId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _columnIndexOfPlayTimeMillis: Int = getColumnIndexOrThrow(_stmt, "playTimeMillis")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _result: PlayHistoryEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpPlayTimeMillis: Long
          _tmpPlayTimeMillis = _stmt.getLong(_columnIndexOfPlayTimeMillis)
          val _tmpLastPlayedAt: Long
          _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          _result = PlayHistoryEntity(_tmpGameId,_tmpIsCustom,_tmpPlayTimeMillis,_tmpLastPlayedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(gameId: String): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM play_history WHERE gameId = ?"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
