/*
 * Implements GotdDao over the gotd table of a RoomDatabase. A shared insert adapter writes
 * entities, all reads every row into GotdEntity objects in date order, and deleteByIds builds its
 * SQL at call time with one placeholder per id. Writes run in a transaction and the read runs
 * read-only, and each statement is closed in a finally block.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.GotdEntity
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
public class GotdDao_Impl(
  __db: RoomDatabase,
) : GotdDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGotdEntity: EntityInsertAdapter<GotdEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGotdEntity = object : EntityInsertAdapter<GotdEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gotd` (`id`,`author`,`description`,`date`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GotdEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.author)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.date)
      }
    }
  }

  /**
   * The whole list is inserted in one transaction, so a failure part way through leaves none of
   * the batch stored; rows that clash on a key are replaced.
   */
  public override suspend fun upsertAll(entities: List<GotdEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGotdEntity.insert(_connection, entities)
  }

  public override suspend fun all(): List<GotdEntity> {
    // date is bound as text, so ORDER BY sorts by the stored strings, not by any parsed date.
    val _sql: String = "SELECT * FROM gotd ORDER BY date"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _result: MutableList<GotdEntity> = mutableListOf<GotdEntity>()
        while (_stmt.step()) {
          val _item: GotdEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          _item = GotdEntity(_tmpId,_tmpAuthor,_tmpDescription,_tmpDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByIds(ids: List<String>) {
    // The length of the IN list varies per call, so the SQL is assembled here rather than fixed.
    // Example: ids ["a", "b"] yield DELETE FROM gotd WHERE id IN (?,?), binding "a" at 1 and "b"
    // at 2.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM gotd WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the list order, matching the placeholders one to one; a duplicate id
        // just repeats a value and the row is deleted once.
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

  public companion object {
    /**
     * No type converters are needed here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
