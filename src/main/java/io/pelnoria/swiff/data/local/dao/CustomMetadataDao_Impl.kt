/*
 * Stores and reads per-game metadata rows in the custom_metadata table for the CustomMetadataDao
 * interface, working through the RoomDatabase passed to the constructor. Writes go through one
 * insert adapter built in init, whose INSERT OR REPLACE statement binds all eleven columns, so
 * upsert replaces a whole row rather than merging fields. Each read prepares its statement, looks
 * up column indexes by name, maps rows into CustomMetadataEntity and closes the statement in a
 * finally block. The two observe methods return Flows that rerun their query whenever
 * custom_metadata changes, while find, withPlatformOverride, upsert and delete run once on a
 * connection from performSuspending. The tags list is the only column that is not a plain value:
 * the shared StringListConverter flattens it to text on write and rebuilds it on read, so both
 * directions must stay in step.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The database arrives as a constructor parameter and is kept in __db; every method reaches SQLite
 * only through it, by way of performSuspending or createFlow.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CustomMetadataDao_Impl(
  __db: RoomDatabase,
) : CustomMetadataDao {
  /**
   * Assigned in init; the constructor parameter has the same name, so the assignment there needs
   * this. to reach the field.
   */
  private val __db: RoomDatabase

  /**
   * One instance serves both the adapter's bind and the row mapping in all four reads, so text
   * written by fromList is read back by the same converter's toList.
   */
  private val __stringListConverter: StringListConverter =
      StringListConverter()

  /**
   * Built once in init and reused by every upsert call, so the insert SQL is defined in one place.
   */
  private val __insertAdapterOfCustomMetadataEntity: EntityInsertAdapter<CustomMetadataEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomMetadataEntity = object : EntityInsertAdapter<CustomMetadataEntity>() {
      // Under INSERT OR REPLACE, a key conflict makes SQLite delete the old row and insert the new
      // one, so every column is overwritten, including any left blank in the entity. The column
      // order here fixes placeholder positions 1 to 11, which bind must follow.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `custom_metadata` (`gameId`,`title`,`description`,`developer`,`publisher`,`releaseDate`,`tags`,`coverPath`,`updatedAt`,`platform`,`bannerPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Indexes are 1-based and match the column list above: binding tags at 6 instead of 7, for
      // example, would store them under releaseDate.
      protected override fun bind(statement: SQLiteStatement, entity: CustomMetadataEntity) {
        statement.bindText(1, entity.gameId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.developer)
        statement.bindText(5, entity.publisher)
        statement.bindText(6, entity.releaseDate)
        // The list is flattened to one string for the single tags column; toList in the read paths
        // rebuilds it.
        val _tmp: String = __stringListConverter.fromList(entity.tags)
        statement.bindText(7, _tmp)
        statement.bindText(8, entity.coverPath)
        // updatedAt is the only integer column, so it is bound with bindLong while the other ten
        // use bindText.
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.platform)
        statement.bindText(11, entity.bannerPath)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (the false and true flags are read-only and
   * in-transaction); the adapter binds the entity and executes the insert once.
   */
  public override suspend fun upsert(metadata: CustomMetadataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomMetadataEntity.insert(_connection, metadata)
  }

  public override fun observeAll(): Flow<List<CustomMetadataEntity>> {
    val _sql: String = "SELECT * FROM custom_metadata"
    // The table array tells createFlow which table's changes invalidate the query; after any write
    // to custom_metadata the block reruns and the Flow emits a fresh list, which is empty when the
    // table has no rows. The false flag runs the read outside a transaction.
    return createFlow(__db, false, arrayOf("custom_metadata")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run, before stepping, so the mapping does not
        // depend on the column order of SELECT *; a column missing from the result makes the
        // lookup throw instead of reading the wrong field.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBannerPath: Int = getColumnIndexOrThrow(_stmt, "bannerPath")
        val _result: MutableList<CustomMetadataEntity> = mutableListOf()
        // step returns true while a row is available, so the loop builds one entity per row and
        // stops after the last.
        while (_stmt.step()) {
          val _item: CustomMetadataEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          // Reverses the fromList call in bind, turning the stored text back into the tags list.
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpBannerPath: String
          _tmpBannerPath = _stmt.getText(_columnIndexOfBannerPath)
          // Arguments are positional, so their order must match the CustomMetadataEntity
          // constructor parameters.
          _item = CustomMetadataEntity(_tmpGameId,_tmpTitle,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpReleaseDate,_tmpTags,_tmpCoverPath,_tmpUpdatedAt,_tmpPlatform,_tmpBannerPath)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a getter or the converter throws
        // partway through a row.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row for gameId, or null when none exists, and reruns after any change to
   * custom_metadata, so it may emit the same value again when another game's row is written.
   */
  public override fun observe(gameId: String): Flow<CustomMetadataEntity?> {
    val _sql: String = "SELECT * FROM custom_metadata WHERE gameId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("custom_metadata")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The query has a single placeholder, so gameId goes to index 1.
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBannerPath: Int = getColumnIndexOrThrow(_stmt, "bannerPath")
        val _result: CustomMetadataEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpBannerPath: String
          _tmpBannerPath = _stmt.getText(_columnIndexOfBannerPath)
          _result = CustomMetadataEntity(_tmpGameId,_tmpTitle,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpReleaseDate,_tmpTags,_tmpCoverPath,_tmpUpdatedAt,_tmpPlatform,_tmpBannerPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as observe, but read once on a read-only connection without a
   * transaction (flags true, false), returning null when gameId has no row.
   */
  public override suspend fun find(gameId: String): CustomMetadataEntity? {
    val _sql: String = "SELECT * FROM custom_metadata WHERE gameId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBannerPath: Int = getColumnIndexOrThrow(_stmt, "bannerPath")
        val _result: CustomMetadataEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpBannerPath: String
          _tmpBannerPath = _stmt.getText(_columnIndexOfBannerPath)
          _result = CustomMetadataEntity(_tmpGameId,_tmpTitle,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpReleaseDate,_tmpTags,_tmpCoverPath,_tmpUpdatedAt,_tmpPlatform,_tmpBannerPath)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun withPlatformOverride(): List<CustomMetadataEntity> {
    // Selects only rows whose platform text is not the empty string; the result list is empty when
    // no row sets it.
    val _sql: String = "SELECT * FROM custom_metadata WHERE platform != ''"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBannerPath: Int = getColumnIndexOrThrow(_stmt, "bannerPath")
        val _result: MutableList<CustomMetadataEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomMetadataEntity
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpBannerPath: String
          _tmpBannerPath = _stmt.getText(_columnIndexOfBannerPath)
          _item = CustomMetadataEntity(_tmpGameId,_tmpTitle,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpReleaseDate,_tmpTags,_tmpCoverPath,_tmpUpdatedAt,_tmpPlatform,_tmpBannerPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(gameId: String): Unit {
    val _sql: String = "DELETE FROM custom_metadata WHERE gameId = ?"
    // Runs the DELETE in a writable transaction; a gameId with no row matches nothing and is not
    // an error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        // A single step executes the DELETE; its Boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The converter list is empty; StringListConverter is created inside this class by its field
   * initializer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
