package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The playlists table keeps where a row came from in `origin` (see PlaylistOrigin): the curated
 * rows are the "promoted" and "likes" ones, the user's own are "user". New rows sort last by rowid.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __stringListConverter: StringListConverter = StringListConverter()

  private val __upsertAdapterOfPlaylistEntity: EntityUpsertAdapter<PlaylistEntity>
  init {
    this.__db = __db
    // Upsert tries the INSERT first and, when the id is already stored, runs the UPDATE instead.
    this.__upsertAdapterOfPlaylistEntity = EntityUpsertAdapter<PlaylistEntity>(object : EntityInsertAdapter<PlaylistEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `playlists` (`id`,`title`,`description`,`author`,`library`,`icon`,`gameIds`,`origin`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.author)
        statement.bindText(5, entity.library)
        statement.bindText(6, entity.icon)
        statement.bindText(7, __stringListConverter.fromList(entity.gameIds))
        statement.bindText(8, entity.origin)
      }
    }, object : EntityDeleteOrUpdateAdapter<PlaylistEntity>() {
      protected override fun createQuery(): String = "UPDATE `playlists` SET `id` = ?,`title` = ?,`description` = ?,`author` = ?,`library` = ?,`icon` = ?,`gameIds` = ?,`origin` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.author)
        statement.bindText(5, entity.library)
        statement.bindText(6, entity.icon)
        statement.bindText(7, __stringListConverter.fromList(entity.gameIds))
        statement.bindText(8, entity.origin)
        statement.bindText(9, entity.id)
      }
    })
  }

  public override fun observeAll(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM playlists ORDER BY origin != 'user' DESC, title ASC"
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readPlaylists(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeUser(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM playlists WHERE origin = 'user' ORDER BY rowid DESC"
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readPlaylists(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun promoted(): List<PlaylistEntity> {
    val _sql: String = "SELECT * FROM playlists WHERE origin = 'promoted' ORDER BY rowid ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readPlaylists(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(id: String): PlaylistEntity? {
    val _sql: String = "SELECT * FROM playlists WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        __readPlaylists(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun upsertAll(playlists: List<PlaylistEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPlaylistEntity.upsert(_connection, playlists)
  }

  public override suspend fun upsert(playlist: PlaylistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPlaylistEntity.upsert(_connection, playlist)
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM playlists WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * One placeholder is appended per id, so an empty list gives "NOT IN ()", which keeps no user
   * row.
   */
  public override suspend fun deleteUsersExcept(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM playlists WHERE origin = 'user' AND id NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Columns are looked up by name once per statement, then every row is mapped to a PlaylistEntity.
  private fun __readPlaylists(_stmt: SQLiteStatement): MutableList<PlaylistEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
    val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
    val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
    val _columnIndexOfGameIds: Int = getColumnIndexOrThrow(_stmt, "gameIds")
    val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
    val _result: MutableList<PlaylistEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: PlaylistEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpTitle: String
      _tmpTitle = _stmt.getText(_columnIndexOfTitle)
      val _tmpDescription: String
      _tmpDescription = _stmt.getText(_columnIndexOfDescription)
      val _tmpAuthor: String
      _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
      val _tmpLibrary: String
      _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
      val _tmpIcon: String
      _tmpIcon = _stmt.getText(_columnIndexOfIcon)
      val _tmpGameIds: List<String>
      val _tmp: String
      _tmp = _stmt.getText(_columnIndexOfGameIds)
      _tmpGameIds = __stringListConverter.toList(_tmp)
      val _tmpOrigin: String
      _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
      _item = PlaylistEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpAuthor,_tmpLibrary,_tmpIcon,_tmpGameIds,_tmpOrigin)
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
