package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.TagEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TagDao_Impl(
  __db: RoomDatabase,
) : TagDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTagEntity: EntityInsertAdapter<TagEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTagEntity = object : EntityInsertAdapter<TagEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tags` (`name`,`category`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TagEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.category)
      }
    }
  }

  public override suspend fun upsertAll(tags: List<TagEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTagEntity.insert(_connection, tags)
  }

  public override suspend fun tagNames(): List<String> {
    val _sql: String = "SELECT name FROM tags ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
