/*
 * Stores, reads and removes custom game records in the SQLite table custom_games through Room.
 * Each write goes through one insert adapter that binds sixteen entity fields to numbered
 * placeholders, and each read prepares a statement, looks up column positions by name, copies
 * every row into a CustomGameEntity and closes the statement in a finally block. The suspend
 * methods run one query on a Room connection and return once, while observeAll and observe return
 * Flows that Room re-runs after writes that touch custom_games. All methods share the same
 * RoomDatabase, so writes from upsert or delete are what wake the observing Flows.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements CustomGameDao against one RoomDatabase. Every member that reads rows maps the same
 * sixteen columns into the same constructor order, so adding, renaming or reordering a column
 * means changing the insert SQL, the bind calls and each read block together.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CustomGameDao_Impl(
  __db: RoomDatabase,
) : CustomGameDao {
  /**
   * The database whose connections and invalidation tracking every method uses; it is set once in
   * init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call, so the insert SQL text is defined in one
   * place for the whole DAO.
   */
  private val __insertAdapterOfCustomGameEntity: EntityInsertAdapter<CustomGameEntity>
  init {
    this.__db = __db
    // The adapter pairs createQuery with bind; Room prepares the SQL from createQuery and then
    // calls bind with the statement and the entity before stepping it.
    this.__insertAdapterOfCustomGameEntity = object : EntityInsertAdapter<CustomGameEntity>() {
      // INSERT OR REPLACE means that when a new row collides with an existing one on a uniqueness
      // constraint, SQLite deletes the old row and inserts the new one, so repeating upsert with
      // the same key replaces the stored record instead of failing. The sixteen names in the
      // column list fix the placeholder order that bind must follow.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `custom_games` (`id`,`title`,`developer`,`description`,`localSwfPath`,`coverPath`,`sha256`,`sourceUrl`,`portalId`,`remoteSwfUrl`,`remoteEtag`,`remoteLastModified`,`createdAt`,`platform`,`entryPath`,`projectId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers are 1-based and must line up with the column list in createQuery:
      // position 1 is id, position 13 is createdAt and position 16 is projectId. Swapping two bind
      // calls would write values into the wrong columns without any error, since fifteen of them
      // are text.
      protected override fun bind(statement: SQLiteStatement, entity: CustomGameEntity) {
        // Every field except createdAt is bound with bindText, so all of them are stored as SQLite
        // text.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.developer)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.localSwfPath)
        statement.bindText(6, entity.coverPath)
        statement.bindText(7, entity.sha256)
        statement.bindText(8, entity.sourceUrl)
        statement.bindText(9, entity.portalId)
        statement.bindText(10, entity.remoteSwfUrl)
        statement.bindText(11, entity.remoteEtag)
        statement.bindText(12, entity.remoteLastModified)
        // createdAt is the only integer column; the read methods sort on it, so the value bound
        // here decides where a game appears in observeAll and all.
        statement.bindLong(13, entity.createdAt)
        statement.bindText(14, entity.platform)
        statement.bindText(15, entity.entryPath)
        statement.bindText(16, entity.projectId)
      }
    }
  }

  /**
   * Runs the adapter insert on a writable connection inside a transaction, since the arguments are
   * isReadOnly false and inTransaction true. Because the write changes custom_games, Room
   * invalidates that table and Flows from observeAll and observe run their queries again.
   */
  public override suspend fun upsert(entity: CustomGameEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomGameEntity.insert(_connection, entity)
  }

  /**
   * Returns a Flow of every stored game, newest first, that queries the table again after each
   * change Room records for custom_games; a table with no rows yields an empty list, not null.
   */
  public override fun observeAll(): Flow<List<CustomGameEntity>> {
    // DESC puts the largest createdAt first, for example rows with createdAt 300, 100 and 200 come
    // out as 300, 200, 100. Rows with equal createdAt have no defined order between them, because
    // the query sorts on nothing else.
    val _sql: String = "SELECT * FROM custom_games ORDER BY createdAt DESC"
    // The false argument means the query is not wrapped in a transaction, and the array names the
    // table whose invalidation makes Room run this block again and emit a new list.
    return createFlow(__db, false, arrayOf("custom_games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement whether the loop finishes or a lookup or read
      // throws, so no prepared statement outlives one run of the query.
      try {
        // Column positions are resolved by name once per run, before the loop, and reused for
        // every row; getColumnIndexOrThrow throws if the table lacks a named column, so a schema
        // without one of these sixteen columns fails here rather than producing partial entities.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        // A new list is built on each run, so a value emitted earlier is not changed by a later
        // emission.
        val _result: MutableList<CustomGameEntity> = mutableListOf()
        // step returns true while a row is available and false after the last one, so the loop
        // adds exactly one entity per row and ends immediately on an empty table.
        while (_stmt.step()) {
          val _item: CustomGameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          // createdAt is read with getLong to match the bindLong used by upsert; the other fifteen
          // values are read with getText.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          // The constructor takes the values positionally, so this argument order must match the
          // CustomGameEntity parameter order, not the column order of the SELECT; the code relies
          // on the two being the same.
          _item = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
          _result.add(_item)
        }
        // The list is the value of the try expression, and so of the block that createFlow emits.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeAll: same SQL, same row mapping and same newest-first order,
   * returned once instead of as a Flow.
   */
  public override suspend fun all(): List<CustomGameEntity> {
    val _sql: String = "SELECT * FROM custom_games ORDER BY createdAt DESC"
    // The arguments isReadOnly true and inTransaction false let Room run this on a read connection
    // without a transaction; the block's result becomes the method's return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _result: MutableList<CustomGameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomGameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _item = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that holds the game with the given id, or null while no such row exists.
   * Because it listens to the whole custom_games table, any write to that table makes it query
   * again, not only writes to this id.
   */
  public override fun observe(id: String): Flow<CustomGameEntity?> {
    // LIMIT 1 stops after the first match, so at most one row is mapped even if several rows share
    // the id.
    val _sql: String = "SELECT * FROM custom_games WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("custom_games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite placeholders start at 1; this query has one placeholder, so only index 1 is
        // bound.
        var _argIndex: Int = 1
        // The id is bound as a parameter rather than joined into the SQL text, so its characters
        // cannot change the statement.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        // The result is decided by a single step: true means a row matched and is mapped, false
        // means none did.
        val _result: CustomGameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _result = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
        } else {
          // No matching row gives null, for example after delete removes this id the Flow emits
          // null on its next run.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Suspend counterpart of observe: same SQL and mapping, run once on a read connection, returning
   * null when no row has the id.
   */
  public override suspend fun find(id: String): CustomGameEntity? {
    val _sql: String = "SELECT * FROM custom_games WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction, like all, so it does not invalidate custom_games or
    // wake any observing Flow.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _result: CustomGameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _result = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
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
   * Looks up a game by its stored sha256 text and returns the first match or null. The comparison
   * is exact string equality in SQLite, so letter case and surrounding spaces must match what
   * upsert stored.
   */
  public override suspend fun findBySha256(sha256: String): CustomGameEntity? {
    // The query has no ORDER BY, so when several rows share the same sha256, which one LIMIT 1
    // returns is not defined by the SQL.
    val _sql: String = "SELECT * FROM custom_games WHERE sha256 = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder takes the hash passed in.
        _stmt.bindText(_argIndex, sha256)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _result: CustomGameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _result = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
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
   * Returns the first row whose portalId text equals the argument exactly, or null when none does.
   */
  public override suspend fun findByPortalId(portalId: String): CustomGameEntity? {
    // As with findBySha256, nothing orders the rows here, so among duplicates the one returned is
    // not fixed by the query.
    val _sql: String = "SELECT * FROM custom_games WHERE portalId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, portalId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _result: CustomGameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _result = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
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
   * Returns the first row whose projectId equals the argument, skipping rows whose projectId is
   * empty; null when nothing qualifies.
   */
  public override suspend fun findByProjectId(projectId: String): CustomGameEntity? {
    // The extra condition projectId != '' means rows holding an empty projectId are never matched.
    // Traced: an empty argument makes the first condition need an empty projectId and the second
    // reject it, so no row passes and the method returns null; an argument of "p1" matches a row
    // whose projectId is "p1".
    val _sql: String =
        "SELECT * FROM custom_games WHERE projectId = ? AND projectId != '' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only one placeholder exists, since the empty-string literal is part of the SQL text.
        _stmt.bindText(_argIndex, projectId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocalSwfPath: Int = getColumnIndexOrThrow(_stmt, "localSwfPath")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfPortalId: Int = getColumnIndexOrThrow(_stmt, "portalId")
        val _columnIndexOfRemoteSwfUrl: Int = getColumnIndexOrThrow(_stmt, "remoteSwfUrl")
        val _columnIndexOfRemoteEtag: Int = getColumnIndexOrThrow(_stmt, "remoteEtag")
        val _columnIndexOfRemoteLastModified: Int = getColumnIndexOrThrow(_stmt, "remoteLastModified")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfEntryPath: Int = getColumnIndexOrThrow(_stmt, "entryPath")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        // Same single-step pattern as the other lookups: one row is mapped or the result is null.
        val _result: CustomGameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocalSwfPath: String
          _tmpLocalSwfPath = _stmt.getText(_columnIndexOfLocalSwfPath)
          val _tmpCoverPath: String
          _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpPortalId: String
          _tmpPortalId = _stmt.getText(_columnIndexOfPortalId)
          val _tmpRemoteSwfUrl: String
          _tmpRemoteSwfUrl = _stmt.getText(_columnIndexOfRemoteSwfUrl)
          val _tmpRemoteEtag: String
          _tmpRemoteEtag = _stmt.getText(_columnIndexOfRemoteEtag)
          val _tmpRemoteLastModified: String
          _tmpRemoteLastModified = _stmt.getText(_columnIndexOfRemoteLastModified)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEntryPath: String
          _tmpEntryPath = _stmt.getText(_columnIndexOfEntryPath)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          _result = CustomGameEntity(_tmpId, _tmpTitle, _tmpDeveloper, _tmpDescription, _tmpLocalSwfPath,
              _tmpCoverPath, _tmpSha256, _tmpSourceUrl, _tmpPortalId, _tmpRemoteSwfUrl, _tmpRemoteEtag,
              _tmpRemoteLastModified, _tmpCreatedAt, _tmpPlatform, _tmpEntryPath, _tmpProjectId)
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
   * Removes the row with the given id. Deleting an id that is not stored changes nothing and
   * raises no error, because the DELETE simply matches no rows.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM custom_games WHERE id = ?"
    // Runs on a writable connection inside a transaction, like upsert, so Room invalidates
    // custom_games and the observing Flows run their queries again.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // For a DELETE, one step executes the whole statement; its Boolean result is not used
        // because a DELETE returns no rows.
        _stmt.step()
      } finally {
        // Closing in finally releases the statement even when binding or execution throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO needs from the database; the list is empty because
   * every column is read and written directly as text or a long.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
