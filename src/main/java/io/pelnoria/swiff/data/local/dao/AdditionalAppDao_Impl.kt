package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AdditionalAppDao_Impl(
  __db: RoomDatabase,
) : AdditionalAppDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAdditionalAppEntity: EntityInsertAdapter<AdditionalAppEntity>
init {
    this.__db = __db
    this.__insertAdapterOfAdditionalAppEntity = object : EntityInsertAdapter<AdditionalAppEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `additional_apps` (`id`,`gameId`,`name`,`applicationPath`,`launchCommand`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdditionalAppEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.gameId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.applicationPath)
        statement.bindText(5, entity.launchCommand)
      }
    }
  }

  public override suspend fun upsertAll(entities: List<AdditionalAppEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAdditionalAppEntity.insert(_connection, entities)
  }

  public override fun observeForGame(gameId: String): Flow<List<AdditionalAppEntity>> {
    val _sql: String = "SELECT * FROM additional_apps WHERE gameId = ? ORDER BY name"
    return createFlow(__db, false, arrayOf("additional_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: MutableList<AdditionalAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdditionalAppEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _item = AdditionalAppEntity(_tmpId,_tmpGameId,_tmpName,_tmpApplicationPath,_tmpLaunchCommand)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun forGame(gameId: String): List<AdditionalAppEntity> {
    val _sql: String = "SELECT * FROM additional_apps WHERE gameId = ? ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: MutableList<AdditionalAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdditionalAppEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _item = AdditionalAppEntity(_tmpId,_tmpGameId,_tmpName,_tmpApplicationPath,_tmpLaunchCommand)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findForGame(gameId: String, id: String): AdditionalAppEntity? {
    val _sql: String = "SELECT * FROM additional_apps WHERE gameId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _result: AdditionalAppEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          _result = AdditionalAppEntity(_tmpId,_tmpGameId,_tmpName,_tmpApplicationPath,_tmpLaunchCommand)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForGame(gameId: String, id: String) {
    val _sql: String = "DELETE FROM additional_apps WHERE gameId = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteCatalogByPlatform(platform: String) {
    val _sql: String = "DELETE FROM additional_apps WHERE gameId IN (SELECT id FROM games WHERE platform = ? AND id NOT IN (SELECT gameId FROM download_state WHERE status = 'installed'))"
    return performSuspending(__db, false, true) { _connection ->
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
