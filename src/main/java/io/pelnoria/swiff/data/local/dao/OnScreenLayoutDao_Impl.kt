package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class OnScreenLayoutDao_Impl(
  __db: RoomDatabase,
) : OnScreenLayoutDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfOnScreenLayoutEntity: EntityInsertAdapter<OnScreenLayoutEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOnScreenLayoutEntity = object : EntityInsertAdapter<OnScreenLayoutEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `on_screen_layouts` (`id`,`name`,`elementsJson`,`createdAt`,`updatedAt`,`gameId`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OnScreenLayoutEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.elementsJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.gameId)
      }
    }
  }

  public override suspend fun upsert(entity: OnScreenLayoutEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfOnScreenLayoutEntity.insert(_connection, entity)
  }

  public override fun observeAll(): Flow<List<OnScreenLayoutEntity>> {
    val _sql: String = "SELECT * FROM on_screen_layouts ORDER BY name"
    return createFlow(__db, false, arrayOf("on_screen_layouts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfElementsJson: Int = getColumnIndexOrThrow(_stmt, "elementsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: MutableList<OnScreenLayoutEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OnScreenLayoutEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpElementsJson: String
          _tmpElementsJson = _stmt.getText(_columnIndexOfElementsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _item = OnScreenLayoutEntity(_tmpId,_tmpName,_tmpElementsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpGameId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observe(id: String): Flow<OnScreenLayoutEntity?> {
    val _sql: String = "SELECT * FROM on_screen_layouts WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("on_screen_layouts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfElementsJson: Int = getColumnIndexOrThrow(_stmt, "elementsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: OnScreenLayoutEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpElementsJson: String
          _tmpElementsJson = _stmt.getText(_columnIndexOfElementsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _result = OnScreenLayoutEntity(_tmpId,_tmpName,_tmpElementsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpGameId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(id: String): OnScreenLayoutEntity? {
    val _sql: String = "SELECT * FROM on_screen_layouts WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfElementsJson: Int = getColumnIndexOrThrow(_stmt, "elementsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: OnScreenLayoutEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpElementsJson: String
          _tmpElementsJson = _stmt.getText(_columnIndexOfElementsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _result = OnScreenLayoutEntity(_tmpId,_tmpName,_tmpElementsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpGameId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun forGame(gameId: String): List<OnScreenLayoutEntity> {
    val _sql: String = "SELECT * FROM on_screen_layouts WHERE gameId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfElementsJson: Int = getColumnIndexOrThrow(_stmt, "elementsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _result: MutableList<OnScreenLayoutEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OnScreenLayoutEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpElementsJson: String
          _tmpElementsJson = _stmt.getText(_columnIndexOfElementsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          _item = OnScreenLayoutEntity(_tmpId,_tmpName,_tmpElementsJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpGameId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM on_screen_layouts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
