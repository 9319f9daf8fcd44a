/*
 * Reads and writes rows of the newgrounds_medals table for NewgroundsMedalEntity through Room
 * connections. Both upsert methods share one insert adapter that writes all thirteen columns by
 * position with INSERT OR REPLACE. The read methods bind their arguments, find each column's index
 * by name and map rows back into entities, turning the 0/1 integers of secret and unlocked into
 * booleans. Writes pass read-only false and transaction true to Room, and reads pass the reverse.
 * Suspend methods use performSuspending and the rest use performBlocking, and every prepared
 * statement is closed in a finally block.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.NewgroundsMedalEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class NewgroundsMedalDao_Impl(
  __db: RoomDatabase,
) : NewgroundsMedalDao {
  private val db: RoomDatabase

  /**
   * Built once in init and shared by upsertAll and upsert, so the insert SQL and binding exist in
   * one place only.
   */
  private val __insertAdapterOfNewgroundsMedalEntity: EntityInsertAdapter<NewgroundsMedalEntity>
  init {
    this.db = __db
    this.__insertAdapterOfNewgroundsMedalEntity = object : EntityInsertAdapter<NewgroundsMedalEntity>() {
      // REPLACE deletes any row that clashes on a unique key and inserts the new one whole.
      // Re-upserting a medal with unlocked = false therefore clears an unlock already stored for
      // it.
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `newgrounds_medals` (`gameId`,`portalId`,`id`,`name`,`description`,`value`,`difficulty`,`secret`,`unlocked`,`iconUrl`,`iconPath`,`badgeOrder`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders 1 to 13 follow the column list in createQuery. Swapping two text columns in
      // only one of the two places would store values under the wrong names without any error.
      public override fun bind(statement: SQLiteStatement, entity: NewgroundsMedalEntity) {
        statement.bindText(1, entity.gameId)
        statement.bindText(2, entity.portalId)
        statement.bindText(3, entity.id)
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.description)
        statement.bindLong(6, entity.value.toLong())
        statement.bindLong(7, entity.difficulty.toLong())
        // Booleans are stored as 1 or 0, and the readers below treat any nonzero value as true.
        val _tmp: Int = if (entity.secret) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.unlocked) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindText(10, entity.iconUrl)
        statement.bindText(11, entity.iconPath)
        statement.bindLong(12, entity.badgeOrder)
        statement.bindLong(13, entity.updatedAt)
      }
    }
  }

  /**
   * The whole list is inserted inside one write transaction. An empty list writes nothing.
   */
  public override suspend fun upsertAll(list: List<NewgroundsMedalEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __insertAdapterOfNewgroundsMedalEntity.insert(_connection, list)
  }

  /**
   * Inserts a single entity the same way as upsertAll, but blocks the caller instead of
   * suspending.
   */
  public override fun upsert(entity: NewgroundsMedalEntity): Unit = performBlocking(db, false, true) { _connection ->
    __insertAdapterOfNewgroundsMedalEntity.insert(_connection, entity)
  }

  public override suspend fun forGame(gameId: String): List<NewgroundsMedalEntity> {
    // Unlocked medals (1) sort before locked ones (0), then by ascending badgeOrder, with id
    // breaking ties. For example, (unlocked 0, order 1) and (unlocked 1, order 5) come out with
    // the order-5 medal first.
    val _sql: String = "SELECT * FROM newgrounds_medals WHERE gameId = ? ORDER BY unlocked DESC, badgeOrder, id"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        // Indices are looked up by name once, before the loop, so the mapping does not depend on
        // the table's column order. A missing column throws here.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
        val _columnIndexOfUnlocked: Int = getColumnIndexOrThrow(_stmt, "unlocked")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "iconPath")
        val _columnIndexOfBadgeOrder: Int = getColumnIndexOrThrow(_stmt, "badgeOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<NewgroundsMedalEntity> = mutableListOf()
        // step() returns false once the rows run out. A game with no medals yields an empty list,
        // not null.
        while (_stmt.step()) {
          val _item: NewgroundsMedalEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpValue: Int
          // The stored 64-bit integer is narrowed with toInt, which keeps only the low 32 bits.
          _tmpValue = _stmt.getLong(_columnIndexOfValue).toInt()
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpSecret: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSecret).toInt()
          _tmpSecret = _tmp != 0
          val _tmpUnlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfUnlocked).toInt()
          _tmpUnlocked = _tmp_1 != 0
          val _tmpIconUrl: String
          _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpBadgeOrder: Long
          _tmpBadgeOrder = _stmt.getLong(_columnIndexOfBadgeOrder)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The constructor arguments follow the entity's parameter order, which matches the
          // column order of the insert.
          _item = NewgroundsMedalEntity(_tmpGameId,_tmpPortalId,_tmpId,_tmpName,_tmpDescription,_tmpValue,_tmpDifficulty,_tmpSecret,_tmpUnlocked,_tmpIconUrl,_tmpIconPath,_tmpBadgeOrder,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun find(gameId: String, id: String): NewgroundsMedalEntity? {
    // LIMIT 1 means at most one row comes back, matched on both gameId and id.
    val _sql: String = "SELECT * FROM newgrounds_medals WHERE gameId = ? AND id = ? LIMIT 1"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
        val _columnIndexOfUnlocked: Int = getColumnIndexOrThrow(_stmt, "unlocked")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "iconPath")
        val _columnIndexOfBadgeOrder: Int = getColumnIndexOrThrow(_stmt, "badgeOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: NewgroundsMedalEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpValue: Int
          _tmpValue = _stmt.getLong(_columnIndexOfValue).toInt()
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpSecret: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSecret).toInt()
          _tmpSecret = _tmp != 0
          val _tmpUnlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfUnlocked).toInt()
          _tmpUnlocked = _tmp_1 != 0
          val _tmpIconUrl: String
          _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpBadgeOrder: Long
          _tmpBadgeOrder = _stmt.getLong(_columnIndexOfBadgeOrder)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = NewgroundsMedalEntity(_tmpGameId,_tmpPortalId,_tmpId,_tmpName,_tmpDescription,_tmpValue,_tmpDifficulty,_tmpSecret,_tmpUnlocked,_tmpIconUrl,_tmpIconPath,_tmpBadgeOrder,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun markUnlocked(
    gameId: String,
    id: String,
    updatedAt: Long,
  ): Int {
    // Only a row that is still locked matches, so repeat calls change nothing and leave updatedAt
    // as it was. The result is 1 when the medal was newly unlocked, and 0 when it was already
    // unlocked or does not exist.
    val _sql: String = "UPDATE newgrounds_medals SET unlocked = 1, updatedAt = ? WHERE gameId = ? AND id = ? AND unlocked = 0"
    return performBlocking(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, gameId)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // The count comes from the same connection right after the update runs, so it reflects
        // exactly this statement.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    // Removes every medal of every game.
    val _sql: String = "DELETE FROM newgrounds_medals"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(gameId: String): Unit {
    // Removes all medals of one game. A gameId with no rows deletes nothing and raises no error.
    val _sql: String = "DELETE FROM newgrounds_medals WHERE gameId = ?"
    return performSuspending(db, false, true) { _connection ->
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
    /**
     * Returns an empty list, since every column is read and written directly as text or an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
