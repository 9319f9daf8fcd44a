package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated("androidx.room.RoomProcessor")
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DownloadStateDao_Impl(
  __db: RoomDatabase,
) : DownloadStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDownloadStateEntity: EntityInsertAdapter<DownloadStateEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDownloadStateEntity = object : EntityInsertAdapter<DownloadStateEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `download_state` (`gameId`,`status`,`localPath`,`bytes`,`totalBytes`,`updatedAt`,`error`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DownloadStateEntity) {
        statement.bindText(1, entity.gameId)
        statement.bindText(2, entity.status)
        statement.bindText(3, entity.localPath)
        statement.bindLong(4, entity.bytes)
        statement.bindLong(5, entity.totalBytes)
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.error)
      }
    }
  }

  public override suspend fun upsert(entity: DownloadStateEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDownloadStateEntity.insert(_connection, entity)
    }
  }

  public override fun observe(gameId: String): Flow<DownloadStateEntity?> {
    val _sql: String = "SELECT * FROM download_state WHERE gameId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("download_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: DownloadStateEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _result = DownloadStateEntity(_tmpGameId,_tmpStatus,_tmpLocalPath,_tmpBytes,_tmpTotalBytes,_tmpUpdatedAt,_tmpError)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(gameId: String): DownloadStateEntity? {
    val _sql: String = "SELECT * FROM download_state WHERE gameId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: DownloadStateEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _result = DownloadStateEntity(_tmpGameId,_tmpStatus,_tmpLocalPath,_tmpBytes,_tmpTotalBytes,_tmpUpdatedAt,_tmpError)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeInstalled(): Flow<List<DownloadStateEntity>> {
    val _sql: String = "SELECT * FROM download_state WHERE status = 'installed' ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("download_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<DownloadStateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadStateEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item = DownloadStateEntity(_tmpGameId,_tmpStatus,_tmpLocalPath,_tmpBytes,_tmpTotalBytes,_tmpUpdatedAt,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun installedList(): List<DownloadStateEntity> {
    val _sql: String = "SELECT * FROM download_state WHERE status = 'installed' ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<DownloadStateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadStateEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item = DownloadStateEntity(_tmpGameId,_tmpStatus,_tmpLocalPath,_tmpBytes,_tmpTotalBytes,_tmpUpdatedAt,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun unfinishedList(): List<DownloadStateEntity> {
    val _sql: String = "SELECT * FROM download_state WHERE status != 'installed'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_stmt, "totalBytes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<DownloadStateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadStateEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpTotalBytes: Long
          _tmpTotalBytes = _stmt.getLong(_columnIndexOfTotalBytes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item = DownloadStateEntity(_tmpGameId,_tmpStatus,_tmpLocalPath,_tmpBytes,_tmpTotalBytes,_tmpUpdatedAt,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(gameId: String) {
    val _sql: String = "DELETE FROM download_state WHERE gameId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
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
