/*
 * Maps the games table of a Room database to GameEntity objects and back, for catalog browsing,
 * text search, lookups by developer, publisher, series, play mode or tag, installed-game views,
 * counts and writes. Reads take one of two paths. Suspend methods hand a block to
 * performSuspending, which runs it once and returns its value. Methods returning Flow hand the
 * same kind of block to createFlow, which runs it again whenever a listed table changes. Inside
 * each block, arguments are bound by 1-based position in the order their placeholders appear in
 * the SQL text, and rows are then stepped and converted field by field. The insert adapter, every
 * row reader and the companion helpers all use one StringListConverter instance, so list fields
 * are written and read with the same encoding.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements GameDao by building SQL text at call time, because the IN list needs one placeholder
 * per platform and its length isn't known until the call.
 *
 * Room DAO for the games table. Each query builds its SQL at call time, because the platform IN
 * list needs one placeholder per element of the platforms set.
 *
 * Room DAO for the games table. Every query opens one prepared statement and closes it in a
 * finally block, so a failed bind or a missing column never leaks the statement.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  /**
   * The database that every query and write goes through. performSuspending and createFlow take it
   * to get a connection, and createFlow also uses it to learn when the named tables change.
   */
  private val __db: RoomDatabase

  /**
   * Turns alternateTitles and tags into one text column on write (fromList) and back into a list
   * on read (toList). The insert adapter, every instance reader and, through a passed-in instance,
   * the companion helpers all use this one instance, so writes and reads share one encoding.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * Built once in init and reused by every upsertAll call. It pairs the INSERT text with the
   * per-entity bind order, so both live in one place.
   */
  private val __insertAdapterOfGameEntity: EntityInsertAdapter<GameEntity>
  init {
    // Kotlin runs property initializers and init blocks in declaration order, so
    // __stringListConverter above is already set when the adapter object is created here. The
    // adapter's bind method can therefore use it on the first insert.
    this.__db = __db
    this.__insertAdapterOfGameEntity = object : EntityInsertAdapter<GameEntity>() {
      // INSERT OR REPLACE makes the write an upsert. When a new row collides with an existing one
      // on a unique or primary key, SQLite deletes the old row and inserts the new one, so every
      // column is overwritten rather than merged. The 23 column names fix the meaning of the 23
      // placeholders, which bind below fills by position.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `games` (`id`,`title`,`alternateTitles`,`description`,`developer`,`publisher`,`series`,`library`,`platform`,`playMode`,`releaseDate`,`tags`,`source`,`launchCommand`,`applicationPath`,`logoUrl`,`screenshotUrl`,`dateAdded`,`dateModified`,`activeDataId`,`zipped`,`nsfw`,`searchText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills positions 1 to 23 in the column order of createQuery. If one bind shifts, every
      // later value lands in the wrong column without any error, because most of them are text.
      // For example, position 20 must stay activeDataId, 21 zipped, 22 nsfw and 23 searchText.
      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // The list is flattened into a single string by the shared converter. The readers undo
        // this with toList, and the LIKE and tag queries search that flattened string directly.
        statement.bindText(3, __stringListConverter.fromList(entity.alternateTitles))
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.developer)
        statement.bindText(6, entity.publisher)
        statement.bindText(7, entity.series)
        statement.bindText(8, entity.library)
        statement.bindText(9, entity.platform)
        statement.bindText(10, entity.playMode)
        statement.bindText(11, entity.releaseDate)
        statement.bindText(12, __stringListConverter.fromList(entity.tags))
        statement.bindText(13, entity.source)
        statement.bindText(14, entity.launchCommand)
        statement.bindText(15, entity.applicationPath)
        statement.bindText(16, entity.logoUrl)
        statement.bindText(17, entity.screenshotUrl)
        statement.bindText(18, entity.dateAdded)
        statement.bindText(19, entity.dateModified)
        // A null activeDataId is written as SQL NULL explicitly, and a present value is widened to
        // Long because bindLong is the only integer binder used here. Readers check isNull first,
        // so the null survives a round trip.
        val _tmpActiveDataId: Int? = entity.activeDataId
        if (_tmpActiveDataId == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpActiveDataId.toLong())
        }
        // Keeps three states. Null becomes SQL NULL, true becomes 1 and false becomes 0, so a
        // later read can tell an unknown value from false.
        val _tmpZipped: Boolean? = entity.zipped
        val _tmp: Int?
        _tmp = if (_tmpZipped == null) null else if (_tmpZipped) 1 else 0
        if (_tmp == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmp.toLong())
        }
        // nsfw is a non-null Boolean, so it is always stored as 1 or 0. The "nsfw = 0" tests in
        // the filtering queries rely on this: a row written with nsfw false passes them, and a row
        // written with true is dropped whenever the caller's flag is non-zero.
        val _tmp_1: Int = if (entity.nsfw) 1 else 0
        statement.bindLong(22, _tmp_1.toLong())
        statement.bindText(23, entity.searchText)
      }
    }
  }

  /**
   * performSuspending with isReadOnly false and inTransaction true runs the whole batch in one
   * write transaction. Either all games in the list are stored, or none are if a bind or step
   * throws partway. An empty list performs no inserts and leaves the table unchanged.
   */
  public override suspend fun upsertAll(games: List<GameEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfGameEntity.insert(_connection, games)
  }

  /**
   * Emits every game whose platform is in the given set, ordered by title, and emits again each
   * time the games table changes. An empty set produces the text "IN ()", which SQLite accepts and
   * treats as matching nothing, so the flow then emits empty lists.
   */
  public override fun observeGames(platforms: Set<String>): Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      // Writes one "?" per element, separated by commas. For example, three platforms give
      // "?,?,?". The loop inside the flow must bind exactly that many values, starting at position
      // 1. A set larger than SQLite's host-parameter limit makes prepare fail.
      appendPlaceholders(this, _inputSize)
      append(") ORDER BY title")
    }
    // inTransaction is false and only games is watched, so a change to any other table does not
    // re-run this query. Each run prepares a fresh statement from the same SQL text, which was
    // built once when observeGames was called.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The set's iteration order decides which platform lands on which placeholder. IN ignores
        // order, so any order gives the same rows.
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once per run, not once per row.
        // getColumnIndexOrThrow throws if the result lacks a column, and that exception ends the
        // flow with an error instead of emitting a partial entity.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        // A new list is created on every run, so each emission is its own list and earlier
        // emissions are never changed by later ones.
        val _result: MutableList<GameEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one. An empty result
        // leaves _result empty, and the flow emits an empty list rather than nothing.
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          // Non-null text columns are read with getText and no isNull check, because the matching
          // GameEntity fields are non-null String.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          // The column holds the flattened list that bind wrote through fromList, and toList
          // rebuilds it here with the same converter.
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          // isNull is checked before getLong, so a stored NULL stays null instead of being read as
          // a number. A non-null value is narrowed with toInt, which keeps the low 32 bits of the
          // Long.
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          // Reverses the 1/0/NULL encoding from bind. NULL gives null, 0 gives false, and any
          // other integer gives true, so a stored 2 also reads as true.
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = if (_tmp_2 == null) null else _tmp_2 != 0
          // Read without a NULL check because the entity field is non-null. Any non-zero stored
          // value becomes true.
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          // Named arguments tie each decoded value to its field, so the order of the reads above
          // does not matter for correctness.
          _item_1 =
              GameEntity(id = _tmpId,title = _tmpTitle,alternateTitles = _tmpAlternateTitles,description = _tmpDescription,developer = _tmpDeveloper,publisher = _tmpPublisher,series = _tmpSeries,library = _tmpLibrary,platform = _tmpPlatform,playMode = _tmpPlayMode,releaseDate = _tmpReleaseDate,tags = _tmpTags,source = _tmpSource,launchCommand = _tmpLaunchCommand,applicationPath = _tmpApplicationPath,logoUrl = _tmpLogoUrl,screenshotUrl = _tmpScreenshotUrl,dateAdded = _tmpDateAdded,dateModified = _tmpDateModified,activeDataId = _tmpActiveDataId,zipped = _tmpZipped,nsfw = _tmpNsfw,searchText = _tmpSearchText,)
          _result.add(_item_1)
        }
        // The list is the lambda's last expression and becomes the value createFlow emits. finally
        // closes the statement on the way out of the block, before createFlow receives the list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the games whose id is in ids, ordered by title rather than by the order of ids. An id
   * with no row is simply absent, and an id listed twice still yields its row once, because IN
   * only tests membership. Empty ids give "IN ()" and empty emissions.
   */
  public override fun observeGamesByIds(ids: List<String>): Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(this, _inputSize)
      append(") ORDER BY title")
    }
    // Like observeGames, this watches the whole games table. A list keyed by ids therefore also
    // re-runs when an unrelated row in games changes, and it may emit a list equal to the previous
    // one.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound from position 1 in list order, one per placeholder that appendPlaceholders
        // wrote for ids.size.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Every column of SELECT * is resolved by name, so the mapping does not depend on the
        // physical column order of the games table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(id = _tmpId,title = _tmpTitle,alternateTitles = _tmpAlternateTitles,description = _tmpDescription,developer = _tmpDeveloper,publisher = _tmpPublisher,series = _tmpSeries,library = _tmpLibrary,platform = _tmpPlatform,playMode = _tmpPlayMode,releaseDate = _tmpReleaseDate,tags = _tmpTags,source = _tmpSource,launchCommand = _tmpLaunchCommand,applicationPath = _tmpApplicationPath,logoUrl = _tmpLogoUrl,screenshotUrl = _tmpScreenshotUrl,dateAdded = _tmpDateAdded,dateModified = _tmpDateModified,activeDataId = _tmpActiveDataId,zipped = _tmpZipped,nsfw = _tmpNsfw,searchText = _tmpSearchText,)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Narrows observeGames to a single library value. Both conditions must hold, and the result
   * stays sorted by title and updates on every change to games.
   */
  public override fun observeGamesByLibrary(library: String, platforms: Set<String>):
      Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(this, _inputSize)
      // The library placeholder is appended after the IN list closes. Because it comes last, its
      // position can be worked out from the set size alone.
      append(") AND library = ")
      append("?")
      append(" ORDER BY title")
    }
    // The same watch as the other game flows: only games is observed, and each run rebinds both
    // the platforms and the library.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // With two platforms, they take positions 1 and 2, and library takes 1 + 2 = 3. With no
        // platforms, library would be at 1 and the empty IN list would still match no row.
        val _argIndex_1: Int = 1 + platforms.size
        _stmt.bindText(_argIndex_1, library)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(id = _tmpId,title = _tmpTitle,alternateTitles = _tmpAlternateTitles,description = _tmpDescription,developer = _tmpDeveloper,publisher = _tmpPublisher,series = _tmpSeries,library = _tmpLibrary,platform = _tmpPlatform,playMode = _tmpPlayMode,releaseDate = _tmpReleaseDate,tags = _tmpTags,source = _tmpSource,launchCommand = _tmpLaunchCommand,applicationPath = _tmpApplicationPath,logoUrl = _tmpLogoUrl,screenshotUrl = _tmpScreenshotUrl,dateAdded = _tmpDateAdded,dateModified = _tmpDateModified,activeDataId = _tmpActiveDataId,zipped = _tmpZipped,nsfw = _tmpNsfw,searchText = _tmpSearchText,)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the distinct non-empty developers of games on the given platforms, sorted, with
   * optional limits by library category and by the nsfw flag. filter selects the category. An
   * empty string applies no library limit. 'theatre' keeps games whose library is 'theatre' or
   * contains 'animation'. 'arcade' keeps every other game. Any other value matches no row, because
   * all three branches of the OR are false.
   */
  public override suspend fun developers(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    // The full SQL is built before performSuspending, so the block only prepares, binds and reads.
    // The IN list length is fixed by platforms.size at this moment.
    val _stringBuilder = StringBuilder()
    // DISTINCT applies to the one selected column, so several games by the same developer add one
    // entry.
    _stringBuilder.append("SELECT DISTINCT developer FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The same filter value fills three placeholders, one per branch. The category choice is
    // therefore made inside SQL, without building different text for each category.
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    // LIKE '%animation%' is a substring test, and in SQLite it ignores case for ASCII letters by
    // default. A library named 'Animation' or 'animations' therefore also counts as theatre.
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    // The arcade branch negates the theatre condition, so for any row with a library value the two
    // categories do not overlap: each game counts as theatre or as arcade, never both.
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND developer != '' AND (")
    _stringBuilder.append("?")
    // When hideNsfw is 0 the first test is true for every row. Any other value leaves only rows
    // with nsfw = 0. Empty developer strings are already excluded by the test just before.
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY developer")
    val _sql: String = _stringBuilder.toString()
    // performSuspending(isReadOnly = true, inTransaction = false) runs the block once on a read
    // connection and returns its result directly, with no change tracking.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Positions after the IN list are computed from _inputSize instead of continuing the loop
        // counter. With three platforms, filter goes to positions 4, 5 and 6, and hideNsfw to 7.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        // hideNsfw is an Int because SQL compares it with 0. It is widened with toLong for
        // bindLong.
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        // Rows arrive already sorted and de-duplicated by SQLite, so the loop only copies column 0
        // into the list.
        while (_stmt.step()) {
          val _item_1: String
          // Column 0 is the only selected column, so no name lookup is needed. The value is
          // non-null text because the SQL already required "developer != ''".
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as developers, applied to the publisher column. It uses the same category filter,
   * the same nsfw rule and the same argument positions, and returns sorted distinct non-empty
   * publishers.
   */
  public override suspend fun publishers(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT publisher FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND publisher != '' AND (")
    _stringBuilder.append("?")
    // Sorting is done by SQLite on the stored publisher text, and the list keeps that order, so
    // there is no Kotlin-side sort to keep in step with the SQL.
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY publisher")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // With one platform, filter goes to positions 2, 3 and 4, and hideNsfw to 5. The three
        // filter binds must stay in front of the flag because the flag's placeholder is last in
        // the text.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the distinct non-empty series values under the same category and nsfw rules as
   * developers. A game with an empty series never adds an entry.
   */
  public override suspend fun series(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT series FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    // "series != ''" leaves games without a series out of this list. gamesBySeries can still find
    // them, because an empty argument there compares equal to an empty stored series.
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND series != '' AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY series")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists distinct non-empty playMode strings under the same category and nsfw rules as
   * developers. Each stored value is compared as a whole, so different strings give separate
   * entries even if they share words.
   */
  public override suspend fun playModes(
    filter: String,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<String> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT playMode FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 'theatre' AND (library = 'theatre' OR library LIKE '%animation%')) OR (")
    _stringBuilder.append("?")
    // The empty-value test is placed after the category group, so it applies whichever category
    // branch admitted the row.
    _stringBuilder.append(" = 'arcade' AND NOT (library = 'theatre' OR library LIKE '%animation%'))) AND playMode != '' AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY playMode")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches games on the given platforms whose title, alternateTitles, description, developer,
   * publisher, series, playMode or tags contain filter. The result is sorted by title and capped
   * at limit. An empty filter makes the first test true, so the first limit games of those
   * platforms are returned. This variant takes no nsfw argument, so nsfw rows are included.
   */
  public override fun search(
    filter: String,
    limit: Int,
    platforms: Set<String>,
  ): Flow<List<GameEntity>> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    // "'%' || ? || '%'" builds the pattern inside SQL, so the caller passes the bare text. A % or
    // _ inside filter still acts as a LIKE wildcard, because nothing escapes it. For ASCII letters
    // the match ignores case.
    _stringBuilder.append(" = '' OR title LIKE '%' || ")
    _stringBuilder.append("?")
    // alternateTitles and tags are searched as the single strings the converter stored, not
    // element by element.
    _stringBuilder.append(" || '%' OR alternateTitles LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR description LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR developer LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR publisher LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR series LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR playMode LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR tags LIKE '%' || ")
    _stringBuilder.append("?")
    // LIMIT takes the last placeholder. SQLite treats a negative limit as no limit and a limit of
    // 0 as an empty result.
    _stringBuilder.append(" || '%') ORDER BY title LIMIT ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    // filter and limit are fixed when search is called. A change to games re-runs the same bound
    // query, but a new filter needs a new call and a new flow.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // filter fills nine placeholders in a row: the empty check plus eight LIKE tests. With two
        // platforms these are positions 3 to 11, and limit is 12.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 5 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 6 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 7 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 8 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 9 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 10 + _inputSize
        // limit is the last placeholder in the text, so it is bound last, at position p + 10 for p
        // platforms.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          // ?.let keeps null for a NULL column, and otherwise maps 0 to false and every other
          // value to true. The result is the same as the if-expression form used in the flows
          // above.
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          // Positional constructor call. The 23 values must stay in the parameter order of
          // GameEntity, unlike the named form used in the earlier flows.
          _item = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of search with an nsfw switch. hideNsfw sits between the LIKE group and
   * limit, so with p platforms filter takes positions p+1 to p+9, hideNsfw p+10 and limit p+11.
   */
  public override suspend fun searchOnce(
    filter: String,
    limit: Int,
    hideNsfw: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = '' OR title LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR alternateTitles LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR description LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR developer LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR publisher LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR series LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR playMode LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' OR tags LIKE '%' || ")
    _stringBuilder.append("?")
    // The nsfw test is ANDed outside the parenthesised OR group. It therefore filters every match,
    // including the rows let through by an empty filter.
    _stringBuilder.append(" || '%') AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title LIMIT ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    // Runs once on a read connection. Unlike search, the returned list does not update when games
    // changes afterwards.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 2 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 3 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 4 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 5 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 6 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 7 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 8 + _inputSize
        _stmt.bindText(_argIndex, filter)
        _argIndex = 9 + _inputSize
        _stmt.bindText(_argIndex, filter)
        // For example, with no platforms filter takes positions 1 to 9, hideNsfw 10 and limit 11.
        // The empty IN list then matches nothing, so the result is empty anyway.
        _argIndex = 10 + _inputSize
        _stmt.bindLong(_argIndex, hideNsfw.toLong())
        _argIndex = 11 + _inputSize
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }


    /**
     * Uses the same SQL and argument order as searchOnce, with query, nsfw and limit in place of
     * filter, hideNsfw and limit. Binding here advances a running counter instead of computing
     * each position, so the bind calls must stay in placeholder order: moving one shifts every
     * later argument.
     */
    override suspend fun broadSearch(
        query: String,
        limit: Int,
        nsfw: Int,
        platforms: Set<String>,
    ): List<GameEntity> {
        val _sql: String =
            buildString {
                append("SELECT * FROM games WHERE platform IN (")
                val _inputSize: Int = platforms.size
                appendPlaceholders(this, _inputSize)
                append(") AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR description LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%' OR playMode LIKE '%' || ")
                append("?")
                append(" || '%' OR tags LIKE '%' || ")
                append("?")
                // The nsfw placeholder follows the closing parenthesis of the LIKE group, which
                // makes it the tenth argument after the platforms, with limit as the eleventh.
                append(" || '%') AND (")
                append("?")
                append(" = 0 OR nsfw = 0)")
                append(" ORDER BY title LIMIT ")
                append("?")
            }
        // Read-only, no transaction, run once. The SQL string was fully built before this call, so
        // the block depends only on the arguments.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in platforms) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // The query fills the empty check and all eight LIKE placeholders
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                _argIndex++
                _stmt.bindText(_argIndex, query)
                // At this point _argIndex has reached p + 10 for p platforms, the nsfw
                // placeholder. After the next increment it is p + 11, which is where limit
                // belongs.
                _argIndex++
                _stmt.bindLong(_argIndex, nsfw.toLong())
                _argIndex++
                _stmt.bindLong(_argIndex, limit.toLong())
                // Column indexes are resolved once before the loop and reused for every row. The
                // next two lookups are only wrapped across lines.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int =
                    getColumnIndexOrThrow(_stmt, "alternateTitles")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
                val _columnIndexOfApplicationPath: Int =
                    getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
                val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _result: MutableList<GameEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: GameEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpDeveloper: String
                    _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                    val _tmpPublisher: String
                    _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                    val _tmpSeries: String
                    _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                    val _tmpLibrary: String
                    _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpPlayMode: String
                    _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                    val _tmpReleaseDate: String
                    _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                    val _tmpTags: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfTags)
                    _tmpTags = __stringListConverter.toList(_tmp_1)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpLaunchCommand: String
                    _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                    val _tmpApplicationPath: String
                    _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                    val _tmpLogoUrl: String
                    _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                    val _tmpScreenshotUrl: String
                    _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                    val _tmpDateAdded: String
                    _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                    val _tmpDateModified: String
                    _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                    val _tmpActiveDataId: Int?
                    if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                        _tmpActiveDataId = null
                    } else {
                        _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                    }
                    val _tmpZipped: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfZipped)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                    }
                    _tmpZipped = _tmp_2?.let { it != 0 }
                    val _tmpNsfw: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                    _tmpNsfw = _tmp_3 != 0
                    val _tmpSearchText: String
                    _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    _item_1 =
                        GameEntity(
                            id = _tmpId,
                            title = _tmpTitle,
                            alternateTitles = _tmpAlternateTitles,
                            description = _tmpDescription,
                            developer = _tmpDeveloper,
                            publisher = _tmpPublisher,
                            series = _tmpSeries,
                            library = _tmpLibrary,
                            platform = _tmpPlatform,
                            playMode = _tmpPlayMode,
                            releaseDate = _tmpReleaseDate,
                            tags = _tmpTags,
                            source = _tmpSource,
                            launchCommand = _tmpLaunchCommand,
                            applicationPath = _tmpApplicationPath,
                            logoUrl = _tmpLogoUrl,
                            screenshotUrl = _tmpScreenshotUrl,
                            dateAdded = _tmpDateAdded,
                            dateModified = _tmpDateModified,
                            activeDataId = _tmpActiveDataId,
                            zipped = _tmpZipped,
                            nsfw = _tmpNsfw,
                            searchText = _tmpSearchText,
                        )
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns games on the given platforms that match all six terms at once. Each non-empty term
     * must appear in title, alternateTitles, developer, publisher or series, and an empty term
     * removes its own condition. With terms 'mario' and 'kart' and four empty strings, a game
     * qualifies only if both words occur somewhere in those five columns, not necessarily in the
     * same column. description, playMode and tags are not searched here.
     */
    override suspend fun identitySearchCandidates(
        term1: String,
        term2: String,
        term3: String,
        term4: String,
        term5: String,
        term6: String,
        limit: Int,
        nsfw: Int,
        platforms: Set<String>,
    ): List<GameEntity> {
        val _sql: String =
            buildString {
                // The newlines and leading spaces become part of the SQL text, but SQLite treats
                // them as whitespace, so they have no effect on the query.
                append("\n")
                append("        SELECT * FROM games\n")
                append("        WHERE platform IN (")
                val _inputSize: Int = platforms.size
                appendPlaceholders(this, _inputSize)
                append(")")
                append("\n")
                // Each AND group has six placeholders: the empty check followed by five LIKE
                // tests. Six groups give 36 term placeholders in total.
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                append("        AND (")
                append("?")
                append(" = '' OR title LIKE '%' || ")
                append("?")
                append(" || '%' OR alternateTitles LIKE '%' || ")
                append("?")
                append(" || '%' OR developer LIKE '%' || ")
                append("?")
                append(" || '%' OR publisher LIKE '%' || ")
                append("?")
                append(" || '%' OR series LIKE '%' || ")
                append("?")
                append(" || '%')")
                append("\n")
                // The nsfw and limit placeholders come after all 36 term placeholders, so their
                // positions are p + 37 and p + 38 for p platforms.
                append("        AND (")
                append("?")
                append(" = 0 OR nsfw = 0)")
                append("\n")
                append("        ORDER BY title")
                append("\n")
                append("        LIMIT ")
                append("?")
                append("\n")
                append("    ")
            }
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Platforms take positions 1 to p. The counter then runs on through every term
                // placeholder without being reset, so the order of the bind calls below is the
                // order of the SQL groups.
                var _argIndex: Int = 1
                for (_item: String in platforms) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // Each term fills the six placeholders of its own AND group
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term1)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term2)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term3)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term4)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term5)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                _argIndex++
                _stmt.bindText(_argIndex, term6)
                // With two platforms, term1 fills positions 3 to 8, term2 9 to 14, and so on up to
                // term6 at 33 to 38. The counter now stands at 39 for nsfw, and limit follows at
                // 40.
                _argIndex++
                _stmt.bindLong(_argIndex, nsfw.toLong())
                _argIndex++
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfAlternateTitles: Int =
                    getColumnIndexOrThrow(_stmt, "alternateTitles")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
                val _columnIndexOfApplicationPath: Int =
                    getColumnIndexOrThrow(_stmt, "applicationPath")
                val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
                val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
                val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
                val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                val _result: MutableList<GameEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: GameEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpAlternateTitles: List<String>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                    _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpDeveloper: String
                    _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                    val _tmpPublisher: String
                    _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                    val _tmpSeries: String
                    _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                    val _tmpLibrary: String
                    _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpPlayMode: String
                    _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                    val _tmpReleaseDate: String
                    _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                    val _tmpTags: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfTags)
                    _tmpTags = __stringListConverter.toList(_tmp_1)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpLaunchCommand: String
                    _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                    val _tmpApplicationPath: String
                    _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                    val _tmpLogoUrl: String
                    _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                    val _tmpScreenshotUrl: String
                    _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                    val _tmpDateAdded: String
                    _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                    val _tmpDateModified: String
                    _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                    val _tmpActiveDataId: Int?
                    if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                        _tmpActiveDataId = null
                    } else {
                        _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                    }
                    val _tmpZipped: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfZipped)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                    }
                    _tmpZipped = _tmp_2?.let { it != 0 }
                    val _tmpNsfw: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                    _tmpNsfw = _tmp_3 != 0
                    val _tmpSearchText: String
                    _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                    _item_1 =
                        GameEntity(
                            id = _tmpId,
                            title = _tmpTitle,
                            alternateTitles = _tmpAlternateTitles,
                            description = _tmpDescription,
                            developer = _tmpDeveloper,
                            publisher = _tmpPublisher,
                            series = _tmpSeries,
                            library = _tmpLibrary,
                            platform = _tmpPlatform,
                            playMode = _tmpPlayMode,
                            releaseDate = _tmpReleaseDate,
                            tags = _tmpTags,
                            source = _tmpSource,
                            launchCommand = _tmpLaunchCommand,
                            applicationPath = _tmpApplicationPath,
                            logoUrl = _tmpLogoUrl,
                            screenshotUrl = _tmpScreenshotUrl,
                            dateAdded = _tmpDateAdded,
                            dateModified = _tmpDateModified,
                            activeDataId = _tmpActiveDataId,
                            zipped = _tmpZipped,
                            nsfw = _tmpNsfw,
                            searchText = _tmpSearchText,
                        )
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Loads the games for the given ids with no ORDER BY, so the list follows SQLite's scan order,
     * not the order of ids. Missing ids are skipped, and an id listed twice does not repeat its
     * row. An empty list gives "IN ()" and an empty result.
     */
    override suspend fun gamesByIds(ids: List<String>): List<GameEntity> {
        val _sql: String =
            buildString {
                append("SELECT * FROM games WHERE id IN (")
                val _inputSize: Int = ids.size
                appendPlaceholders(this, _inputSize)
                append(")")
            }
        // Read-only and run once. There is no table watch here, unlike observeGamesByIds, which
        // uses the same filter.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // buildList collects the rows and is the last expression of the try block, so the
                // read-only list it builds is what performSuspending returns.
                buildList {
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                    val _columnIndexOfAlternateTitles: Int =
                        getColumnIndexOrThrow(_stmt, "alternateTitles")
                    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                    val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
                    val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
                    val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
                    val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
                    val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
                    val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
                    val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
                    val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                    val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                    val _columnIndexOfLaunchCommand: Int =
                        getColumnIndexOrThrow(_stmt, "launchCommand")
                    val _columnIndexOfApplicationPath: Int =
                        getColumnIndexOrThrow(_stmt, "applicationPath")
                    val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
                    val _columnIndexOfScreenshotUrl: Int =
                        getColumnIndexOrThrow(_stmt, "screenshotUrl")
                    val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
                    val _columnIndexOfDateModified: Int =
                        getColumnIndexOrThrow(_stmt, "dateModified")
                    val _columnIndexOfActiveDataId: Int =
                        getColumnIndexOrThrow(_stmt, "activeDataId")
                    val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
                    val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
                    val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
                    while (_stmt.step()) {
                        val _item_1: GameEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpTitle: String
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                        val _tmpAlternateTitles: List<String>
                        val _tmp: String
                        _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
                        _tmpAlternateTitles = __stringListConverter.toList(_tmp)
                        val _tmpDescription: String
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                        val _tmpDeveloper: String
                        _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
                        val _tmpPublisher: String
                        _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
                        val _tmpSeries: String
                        _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                        val _tmpLibrary: String
                        _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
                        val _tmpPlatform: String
                        _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                        val _tmpPlayMode: String
                        _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
                        val _tmpReleaseDate: String
                        _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                        val _tmpTags: List<String>
                        val _tmp_1: String
                        _tmp_1 = _stmt.getText(_columnIndexOfTags)
                        _tmpTags = __stringListConverter.toList(_tmp_1)
                        val _tmpSource: String
                        _tmpSource = _stmt.getText(_columnIndexOfSource)
                        val _tmpLaunchCommand: String
                        _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
                        val _tmpApplicationPath: String
                        _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
                        val _tmpLogoUrl: String
                        _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
                        val _tmpScreenshotUrl: String
                        _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
                        val _tmpDateAdded: String
                        _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
                        val _tmpDateModified: String
                        _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
                        val _tmpActiveDataId: Int?
                        if (_stmt.isNull(_columnIndexOfActiveDataId)) {
                            _tmpActiveDataId = null
                        } else {
                            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
                        }
                        val _tmpZipped: Boolean?
                        val _tmp_2: Int?
                        if (_stmt.isNull(_columnIndexOfZipped)) {
                            _tmp_2 = null
                        } else {
                            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
                        }
                        _tmpZipped = _tmp_2?.let { it != 0 }
                        val _tmpNsfw: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
                        _tmpNsfw = _tmp_3 != 0
                        val _tmpSearchText: String
                        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
                        _item_1 =
                            GameEntity(
                                id = _tmpId,
                                title = _tmpTitle,
                                alternateTitles = _tmpAlternateTitles,
                                description = _tmpDescription,
                                developer = _tmpDeveloper,
                                publisher = _tmpPublisher,
                                series = _tmpSeries,
                                library = _tmpLibrary,
                                platform = _tmpPlatform,
                                playMode = _tmpPlayMode,
                                releaseDate = _tmpReleaseDate,
                                tags = _tmpTags,
                                source = _tmpSource,
                                launchCommand = _tmpLaunchCommand,
                                applicationPath = _tmpApplicationPath,
                                logoUrl = _tmpLogoUrl,
                                screenshotUrl = _tmpScreenshotUrl,
                                dateAdded = _tmpDateAdded,
                                dateModified = _tmpDateModified,
                                activeDataId = _tmpActiveDataId,
                                zipped = _tmpZipped,
                                nsfw = _tmpNsfw,
                                searchText = _tmpSearchText,
                            )
                        // add is the buildList receiver's add, so each decoded row goes straight
                        // into the list the block returns.
                        add(_item_1)
                    }
                }
            } finally {
                _stmt.close()
            }
        }
    }

  /**
   * Watches one game by id, limited to the given platforms. If the game exists but its platform is
   * not in the set, the flow emits null. It emits again whenever games changes, including when
   * setPlatform moves the game into or out of the set.
   */
  public override fun observeGame(id: String, platforms: Set<String>): Flow<GameEntity?> {
    val _stringBuilder = StringBuilder()
    // The id placeholder comes first in the text, before the IN list, so the id must be bound at
    // position 1.
    _stringBuilder.append("SELECT * FROM games WHERE id = ? AND platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // LIMIT 1 means firstOrNull below sees at most one row. Without a matching row it yields null.
    _stringBuilder.append(") LIMIT 1")
    val _sql = _stringBuilder.toString()
    // listOf(id) + platforms builds the argument list in placeholder order: id at position 1, then
    // the platforms in set iteration order. "this" here is the DAO instance, which the companion
    // helper needs to reach the converter.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      readGamesByIds(_sql, listOf(id) + platforms, this, _connection).firstOrNull()
    }
  }

  /**
   * Reads only the seven columns a card needs instead of the full row. Columns are read by fixed
   * position, 0 for id through 6 for logoUrl, so reordering the SELECT list would silently swap
   * fields.
   */
  public override suspend fun gameCardsByIds(ids: List<String>): List<GameCardRow> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id, title, developer, publisher, platform, tags, logoUrl ")
    _stringBuilder.append("FROM games WHERE id IN (")
    val _inputSize = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result = mutableListOf<GameCardRow>()
        // No ORDER BY is set, so cards come back in the order SQLite finds them rather than in the
        // order of ids. Absent ids produce no card.
        while (_stmt.step()) {
          val _item_1: GameCardRow
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(1)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(2)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(3)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(4)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(5)
          // tags is the only list column in the card and goes through the converter. The other six
          // columns are plain text.
          _tmpTags = __stringListConverter.toList(_tmp)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(6)
          // GameCardRow is built positionally, so the argument order must match the parameter
          // order of its constructor.
          _item_1 = GameCardRow(_tmpId,_tmpTitle,_tmpDeveloper,_tmpPublisher,_tmpPlatform,_tmpTags,_tmpLogoUrl)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits games on the given platforms that have a download_state row with status 'installed',
   * ordered by title. The result covers both the catalog columns and the install state.
   */
  public override fun observeInstalledGames(platforms: Set<String>): Flow<List<GameEntity>> {
    val _stringBuilder = StringBuilder()
    // "games.*" limits the selected columns to the games table, so the names resolved below cannot
    // pick up a download_state column.
    _stringBuilder.append("SELECT games.* FROM games ")
    // INNER JOIN drops games that have no download_state row. A game with several installed rows
    // in download_state appears once per such row.
    _stringBuilder.append("INNER JOIN download_state ON games.id = download_state.gameId ")
    _stringBuilder.append("WHERE games.platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ")
    // 'installed' is an exact literal, so a row with any other status value leaves the game out of
    // the result.
    _stringBuilder.append("AND download_state.status = 'installed' ")
    _stringBuilder.append("ORDER BY games.title")
    val _sql = _stringBuilder.toString()
    // download_state is listed as well because the join reads it. Without it, a status change that
    // installs or removes a game would not re-run the query.
    return createFlow(__db, false, arrayOf("games","download_state")) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result = mutableListOf<GameEntity>()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          // The same three-way decoding as the other readers (NULL, 0 and non-zero), written with
          // the temporary inside the else branch.
          val _tmpZipped: Boolean?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same join and filter as observeInstalledGames. It returns the current
   * list once instead of a flow.
   */
  public override suspend fun installedGames(platforms: Set<String>): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT games.* FROM games ")
    _stringBuilder.append("INNER JOIN download_state ON games.id = download_state.gameId ")
    _stringBuilder.append("WHERE games.platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ")
    _stringBuilder.append("AND download_state.status = 'installed' ")
    _stringBuilder.append("ORDER BY games.title")
    val _sql = _stringBuilder.toString()
    // Read-only and run once. The join therefore sees one consistent state of both tables for this
    // call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result = mutableListOf<GameEntity>()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }


  /**
   * Returns the title at position offset in the title-sorted list of one platform, or null when
   * offset is at or past the number of games there. With 10 games, offsets 0 to 9 return a title
   * and offset 10 returns null. countGamesByPlatform gives that number for the same platform.
   */
  public override suspend fun randomSeedTitle(platform: String, offset: Int):
      String? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT title FROM games WHERE platform = ? ORDER BY title LIMIT 1 OFFSET ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The platform is bound at position 1, and offset at position 2 as a Long for the OFFSET
      // clause.
      _stmt.bindText(_argIndex, platform)
      _argIndex = 2
      _stmt.bindLong(_argIndex, offset.toLong())
      val _result: String?
      if (_stmt.step()) {
        val _tmp: String?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns up to limit games of one platform whose title sorts at or after cursor, in title
   * order. Because ">=" includes the cursor itself, a title read from randomSeedTitle puts that
   * game first in the page.
   */
  public override suspend fun randomPage(
    platform: String,
    cursor: String,
    limit: Int,
    hideNsfw: Int,
  ): List<GameEntity> = performSuspending(__db, true, false) { _connection ->
    // A non-zero third argument keeps only rows with nsfw = 0
    val _sql: String = "SELECT * FROM games WHERE platform = ? AND title >= ? AND (? = 0 OR nsfw = 0) ORDER BY title LIMIT ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, platform)
      _argIndex = 2
      // The cursor is compared as text. A game whose title equals the cursor is always included,
      // so a page that starts at the last title of a previous page repeats that game.
      _stmt.bindText(_argIndex, cursor)
      _argIndex = 3
      // hideNsfw takes position 3, ahead of limit at 4, matching the order the placeholders appear
      // in the SQL.
      _stmt.bindLong(_argIndex, hideNsfw.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
      val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
      val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
      val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
      val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
      val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
      val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
      val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
      val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
      val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
      val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
      val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
      val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
      val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
      val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
      val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
      val _result: MutableList<GameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: GameEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpAlternateTitles: List<String>
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
        _tmpAlternateTitles = __stringListConverter.toList(_tmp)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpDeveloper: String
        _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
        val _tmpPublisher: String
        _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
        val _tmpSeries: String
        _tmpSeries = _stmt.getText(_columnIndexOfSeries)
        val _tmpLibrary: String
        _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
        val _tmpPlatform: String
        _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
        val _tmpPlayMode: String
        _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
        val _tmpReleaseDate: String
        _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
        val _tmpTags: List<String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(_columnIndexOfTags)
        _tmpTags = __stringListConverter.toList(_tmp_1)
        val _tmpSource: String
        _tmpSource = _stmt.getText(_columnIndexOfSource)
        val _tmpLaunchCommand: String
        _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
        val _tmpApplicationPath: String
        _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
        val _tmpLogoUrl: String
        _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
        val _tmpScreenshotUrl: String
        _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
        val _tmpDateAdded: String
        _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
        val _tmpDateModified: String
        _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
        val _tmpActiveDataId: Int?
        if (_stmt.isNull(_columnIndexOfActiveDataId)) {
          _tmpActiveDataId = null
        } else {
          _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
        }
        val _tmpZipped: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfZipped)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
        }
        _tmpZipped = _tmp_2?.let { it != 0 }
        val _tmpNsfw: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
        _tmpNsfw = _tmp_3 != 0
        val _tmpSearchText: String
        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
        _item = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * One-shot lookup of a game by id that also requires the game's platform to be in the set. It
   * returns null when no row matches, including when the id exists under a platform outside the
   * set.
   */
  public override suspend fun findGame(id: String, platforms: Set<String>): GameEntity? {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE id = ? AND platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(this, _inputSize)
      append(") LIMIT 1")
    }
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // The platforms start at position 2 because the id placeholder comes before the IN list.
        _argIndex = 2
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: GameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _result = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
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
   * Finds games on the given platforms whose source contains value anywhere, sorted by title.
   * gamesBySourceQuery does the binding and reading on the connection that performSuspending
   * provides.
   */
  public override suspend fun gamesBySourceFragment(value: String, platforms: Set<String>):
      List<GameEntity> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(this, _inputSize)
      // The pattern "'%' || ? || '%'" is built in SQL, so value is passed as plain text. An empty
      // value gives '%%', which matches every non-null source on those platforms.
      append(") AND source LIKE '%' || ")
      append("?")
      append(" || '%' ORDER BY title")
    }
    return performSuspending(__db, true, false) { _connection ->
      gamesBySourceQuery(_sql, platforms, value, _connection)
    }
  }

  // Binds the platforms first, then the source fragment right after them.
  private fun gamesBySourceQuery(
    _sql: String,
    platforms: Set<String>,
    value: String,
    _connection: SQLiteConnection,
  ): List<GameEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in platforms) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // Recomputes the position from the set size. With three platforms the loop already ends at
      // 4, and value goes to 1 + 3 = 4, the same position.
      _argIndex = 1 + platforms.size
      _stmt.bindText(_argIndex, value)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
      val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
      val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
      val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
      val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
      val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
      val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
      val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
      val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
      val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
      val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
      val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
      val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
      val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
      val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
      val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
      val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
      val _result: MutableList<GameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item_1: GameEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpAlternateTitles: List<String>
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
        _tmpAlternateTitles = __stringListConverter.toList(_tmp)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpDeveloper: String
        _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
        val _tmpPublisher: String
        _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
        val _tmpSeries: String
        _tmpSeries = _stmt.getText(_columnIndexOfSeries)
        val _tmpLibrary: String
        _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
        val _tmpPlatform: String
        _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
        val _tmpPlayMode: String
        _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
        val _tmpReleaseDate: String
        _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
        val _tmpTags: List<String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(_columnIndexOfTags)
        _tmpTags = __stringListConverter.toList(_tmp_1)
        val _tmpSource: String
        _tmpSource = _stmt.getText(_columnIndexOfSource)
        val _tmpLaunchCommand: String
        _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
        val _tmpApplicationPath: String
        _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
        val _tmpLogoUrl: String
        _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
        val _tmpScreenshotUrl: String
        _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
        val _tmpDateAdded: String
        _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
        val _tmpDateModified: String
        _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
        val _tmpActiveDataId: Int?
        if (_stmt.isNull(_columnIndexOfActiveDataId)) {
          _tmpActiveDataId = null
        } else {
          _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
        }
        val _tmpZipped: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfZipped)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
        }
        _tmpZipped = _tmp_2?.let { it != 0 }
        val _tmpNsfw: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
        _tmpNsfw = _tmp_3 != 0
        val _tmpSearchText: String
        _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
        _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
        _result.add(_item_1)
      }
      // A return inside try still runs finally, so the statement is closed before the list reaches
      // the caller.
      return _result
    } finally {
      _stmt.close()
    }
  }


  /**
   * Lists games on the given platforms that carry tag as one whole element of their tags column,
   * and can hide nsfw games. Whole-element matching means 'RPG' matches a stored list that
   * contains RPG as an element, but not one whose only element is 'Action RPG'. Each pattern
   * anchors the tag to the start of the string, its end or a char(31) boundary, and an element
   * with a space before RPG meets none of them.
   */
  public override suspend fun gamesWithTag(
    tag: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Tags are stored joined by char(31): match the tag as the whole value, first, last or middle element.
    _stringBuilder.append(") AND (tags COLLATE NOCASE = ")
    _stringBuilder.append("?")
    // The exact test uses COLLATE NOCASE, and LIKE ignores ASCII case by default, so all four
    // tests treat upper and lower ASCII letters alike.
    _stringBuilder.append(" OR tags LIKE ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || char(31) || '%' OR tags LIKE '%' || char(31) || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR tags LIKE '%' || char(31) || ")
    _stringBuilder.append("?")
    // The four tag tests are ORed inside one group, and the nsfw test is ANDed after it, so the
    // nsfw rule applies to every kind of tag match.
    _stringBuilder.append(" || char(31) || '%') AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _tmpTag: String = tag
        // _argIndex is p + 1 after the loop. The tag fills positions p+1 to p+4 in the order
        // exact, first, last, middle, and nsfwFlag goes to p+5. With two platforms these are 3 to
        // 6 and 7.
        _stmt.bindText(_argIndex + 0, _tmpTag)
        val _tmpTag_1: String = tag
        _stmt.bindText(_argIndex + 1, _tmpTag_1)
        val _tmpTag_2: String = tag
        _stmt.bindText(_argIndex + 2, _tmpTag_2)
        val _tmpTag_3: String = tag
        _stmt.bindText(_argIndex + 3, _tmpTag_3)
        val _tmpNsfwFlag: Int = nsfwFlag
        _stmt.bindLong(_argIndex + 4, _tmpNsfwFlag.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists games on the given platforms whose developer equals the argument, ignoring case only for
   * ASCII letters, because COLLATE NOCASE folds only A to Z. nsfwFlag 0 keeps every match, and any
   * other value drops nsfw rows. Results are sorted by title.
   */
  public override suspend fun gamesByDeveloper(
    developer: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND developer COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // After the loop _argIndex is p + 1, so developer takes p+1 and the flag p+2. With two
        // platforms these are positions 3 and 4.
        _stmt.bindText(_argIndex + 0, developer)
        val _tmpNsfwFlag: Int = nsfwFlag
        _stmt.bindLong(_argIndex + 1, _tmpNsfwFlag.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the gamesByDeveloper filter to the publisher column. Binding and row mapping are
   * delegated to queryGamesByText, which uses _inputSize to place the publisher and flag after the
   * platforms.
   */
  public override suspend fun gamesByPublisher(
    publisher: String,
    nsfwFlag: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND publisher COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      queryGamesByText(_sql, platforms, _inputSize, publisher, nsfwFlag, this, _connection)
    }
  }


  /**
   * Exact series match that ignores ASCII case, with the nsfwFilter rule and title order. An empty
   * series argument is not skipped: it matches only games whose stored series is also empty.
   */
  override suspend fun gamesBySeries(
    series: String,
    nsfwFilter: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND series COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Positions after the platforms are computed from _inputSize: series at p+1 and nsfwFilter
        // at p+2.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, series)
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, nsfwFilter.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Compares the whole playMode string, ignoring ASCII case. The test is equality, not LIKE, so a
   * stored value that merely contains the argument among other text does not match.
   */
  override suspend fun gamesByPlayMode(
    playMode: String,
    nsfwFilter: Int,
    platforms: Set<String>,
  ): List<GameEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND playMode COLLATE NOCASE = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" = 0 OR nsfw = 0) ORDER BY title")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Same placement as the other single-text queries: playMode at p+1 and the filter flag at
        // p+2.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, playMode)
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, nsfwFilter.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          _tmpAlternateTitles = __stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of games on the given platforms and emits again on every change to games. An
   * empty set yields 0, because "IN ()" matches nothing.
   */
  override fun observeCatalogGameCount(platforms: Set<String>): Flow<Int> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT COUNT(*) FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Int
        // COUNT(*) always produces exactly one row, so the 0 fallback is not reached for this SQL.
        // The count is narrowed to Int with toInt.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports whether any game in the whole table, on any platform, has an empty searchText. EXISTS
   * yields 1 or 0 and stops at the first matching row instead of counting them all.
   */
  override suspend fun hasUnindexedGames(): Boolean {
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT EXISTS(SELECT 1 FROM games WHERE searchText = '')")
      try {
        val _result: Boolean
        // EXISTS always returns one row, so step() succeeds and the integer is turned into the
        // Boolean result.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits true while at least one game exists on the given platforms and re-evaluates on every
   * change to games. EXISTS stops at the first match, so no full count is needed.
   */
  override fun observeHasCatalogGames(platforms: Set<String>): Flow<Boolean> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT EXISTS(SELECT 1 FROM games WHERE platform IN (")
    val _inputSize = platforms.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Two closing parentheses: the first ends the IN list, the second the EXISTS subquery.
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the games of a single platform, passed as a plain value with no IN list. The number
   * matches what observeGameCountByPlatform emits for the same platform at that moment.
   */
  override suspend fun countGamesByPlatform(platform: String): Int {
    // With a single platform there is no list to expand, so the SQL can be a constant string and
    // the platform always goes to position 1.
    val _sql: String = "SELECT COUNT(*) FROM games WHERE platform = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of countGamesByPlatform. It emits the count for one platform and emits again
   * whenever games changes.
   */
  override fun observeGameCountByPlatform(platform: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM games WHERE platform = ?"
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs a query with one text argument and returns the first column of the first row, or 0 when there is no row.
  private fun countWithText(
    sql: String,
    text: String,
    connection: SQLiteConnection,
  ): Int {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      val _result: Int
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one platform's rows from games inside a write transaction. Any game whose id appears
   * as gameId in a download_state row with status 'installed' is kept, so installed games stay in
   * games after the deletion.
   */
  public override suspend fun deleteCatalogByPlatform(platform: String) {
    // performSuspending(false, true) opens a write transaction, so the delete and its subquery on
    // download_state run against one consistent state.
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM games WHERE platform = ? AND id NOT IN (SELECT gameId FROM download_state WHERE status = 'installed')"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, platform)
        // step() executes the DELETE once. Nothing is read back, because the statement returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves one game to another platform inside a write transaction. An id with no row changes
   * nothing and raises no error. From then on, the new platform decides which platform-filtered
   * queries return the game.
   */
  public override suspend fun setPlatform(id: String, platform: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE games SET platform = ? WHERE id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // platform goes to position 1 and id to position 2, matching the order of SET before WHERE
        // in the SQL.
        _stmt.bindText(_argIndex, platform)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // step() executes the UPDATE. The number of changed rows is not read, so the caller cannot
        // tell whether the id existed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs SQL built by the caller. The SupportSQLiteQuery is copied into a RoomSQLiteQuery and
   * turned into a RoomRawQuery, whose binding function writes the caller's arguments into the
   * prepared statement. Rows are mapped by __entityStatementConverter, which resolves columns by
   * name for each row.
   */
  public override suspend fun filteredGames(query: SupportSQLiteQuery): List<GameEntity> {
    // copyFrom reads the SQL and its arguments out of query once, before the block runs. The
    // binding below uses this copy.
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The binding function applies the copied arguments to _stmt at their original positions
        // before the first step().
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameEntity
          // The column lookup happens inside the converter on every row, because a raw query can
          // select any set of columns.
          _item = __entityStatementConverter(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }


  /**
   * Maps the current row of a statement whose column set is not known in advance. getColumnIndex
   * returns -1 for an absent column. A missing non-null text or list column throws through
   * error(), a missing activeDataId or zipped becomes null, and a missing nsfw becomes false. A
   * query that selects only id and title therefore fails at alternateTitles, the third check.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): GameEntity {
    val _columnIndexOfId: Int = getColumnIndex(statement, "id")
    val _columnIndexOfTitle: Int = getColumnIndex(statement, "title")
    val _columnIndexOfAlternateTitles: Int = getColumnIndex(statement, "alternateTitles")
    val _columnIndexOfDescription: Int = getColumnIndex(statement, "description")
    val _columnIndexOfDeveloper: Int = getColumnIndex(statement, "developer")
    val _columnIndexOfPublisher: Int = getColumnIndex(statement, "publisher")
    val _columnIndexOfSeries: Int = getColumnIndex(statement, "series")
    val _columnIndexOfLibrary: Int = getColumnIndex(statement, "library")
    val _columnIndexOfPlatform: Int = getColumnIndex(statement, "platform")
    val _columnIndexOfPlayMode: Int = getColumnIndex(statement, "playMode")
    val _columnIndexOfReleaseDate: Int = getColumnIndex(statement,
        "releaseDate")
    val _columnIndexOfTags: Int = getColumnIndex(statement, "tags")
    val _columnIndexOfSource: Int = getColumnIndex(statement, "source")
    val _columnIndexOfLaunchCommand: Int = getColumnIndex(statement, "launchCommand")
    val _columnIndexOfApplicationPath: Int = getColumnIndex(statement, "applicationPath")
    val _columnIndexOfLogoUrl: Int = getColumnIndex(statement, "logoUrl")
    val _columnIndexOfScreenshotUrl: Int = getColumnIndex(statement, "screenshotUrl")
    val _columnIndexOfDateAdded: Int = getColumnIndex(statement, "dateAdded")
    val _columnIndexOfDateModified: Int = getColumnIndex(statement, "dateModified")
    val _columnIndexOfActiveDataId: Int = getColumnIndex(statement, "activeDataId")
    val _columnIndexOfZipped: Int = getColumnIndex(statement, "zipped")
    val _columnIndexOfNsfw: Int = getColumnIndex(statement, "nsfw")
    val _columnIndexOfSearchText: Int = getColumnIndex(statement, "searchText")
    val _tmpId: String
    // -1 means the result has no column of that name. error() throws IllegalStateException, which
    // ends the whole filteredGames call without returning any rows.
    if (_columnIndexOfId == -1) {
      error("Missing column 'id' for a NON-NULL value, column not found in result.")
    } else {
      _tmpId = statement.getText(_columnIndexOfId)
    }
    val _tmpTitle: String
    if (_columnIndexOfTitle == -1) {
      error("Missing column 'title' for a NON-NULL value, column not found in result.")
    } else {
      _tmpTitle = statement.getText(_columnIndexOfTitle)
    }
    val _tmpAlternateTitles: List<String>
    if (_columnIndexOfAlternateTitles == -1) {
      error("Missing column 'alternateTitles' for a NON-NULL value, column not found in result.")
    } else {
      _tmpAlternateTitles = __stringListConverter.toList(statement.getText(_columnIndexOfAlternateTitles))
    }
    val _tmpDescription: String
    if (_columnIndexOfDescription == -1) {
      error("Missing column 'description' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDescription = statement.getText(_columnIndexOfDescription)
    }
    val _tmpDeveloper: String
    if (_columnIndexOfDeveloper == -1) {
      error("Missing column 'developer' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDeveloper = statement.getText(_columnIndexOfDeveloper)
    }
    val _tmpPublisher: String
    if (_columnIndexOfPublisher == -1) {
      error("Missing column 'publisher' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPublisher = statement.getText(_columnIndexOfPublisher)
    }
    val _tmpSeries: String
    if (_columnIndexOfSeries == -1) {
      error("Missing column 'series' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSeries = statement.getText(_columnIndexOfSeries)
    }
    val _tmpLibrary: String
    if (_columnIndexOfLibrary == -1) {
      error("Missing column 'library' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLibrary = statement.getText(_columnIndexOfLibrary)
    }
    val _tmpPlatform: String
    if (_columnIndexOfPlatform == -1) {
      error("Missing column 'platform' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPlatform = statement.getText(_columnIndexOfPlatform)
    }
    val _tmpPlayMode: String
    if (_columnIndexOfPlayMode == -1) {
      error("Missing column 'playMode' for a NON-NULL value, column not found in result.")
    } else {
      _tmpPlayMode = statement.getText(_columnIndexOfPlayMode)
    }
    val _tmpReleaseDate: String
    if (_columnIndexOfReleaseDate == -1) {
      error("Missing column 'releaseDate' for a NON-NULL value, column not found in result.")
    } else {
      _tmpReleaseDate = statement.getText(_columnIndexOfReleaseDate)
    }
    val _tmpTags: List<String>
    if (_columnIndexOfTags == -1) {
      error("Missing column 'tags' for a NON-NULL value, column not found in result.")
    } else {
      _tmpTags = __stringListConverter.toList(statement.getText(_columnIndexOfTags))
    }
    val _tmpSource: String
    if (_columnIndexOfSource == -1) {
      error("Missing column 'source' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSource = statement.getText(_columnIndexOfSource)
    }
    val _tmpLaunchCommand: String
    if (_columnIndexOfLaunchCommand == -1) {
      error("Missing column 'launchCommand' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLaunchCommand = statement.getText(_columnIndexOfLaunchCommand)
    }
    val _tmpApplicationPath: String
    if (_columnIndexOfApplicationPath == -1) {
      error("Missing column 'applicationPath' for a NON-NULL value, column not found in result.")
    } else {
      _tmpApplicationPath = statement.getText(_columnIndexOfApplicationPath)
    }
    val _tmpLogoUrl: String
    if (_columnIndexOfLogoUrl == -1) {
      error("Missing column 'logoUrl' for a NON-NULL value, column not found in result.")
    } else {
      _tmpLogoUrl = statement.getText(_columnIndexOfLogoUrl)
    }
    val _tmpScreenshotUrl: String
    if (_columnIndexOfScreenshotUrl == -1) {
      error("Missing column 'screenshotUrl' for a NON-NULL value, column not found in result.")
    } else {
      _tmpScreenshotUrl = statement.getText(_columnIndexOfScreenshotUrl)
    }
    val _tmpDateAdded: String
    if (_columnIndexOfDateAdded == -1) {
      error("Missing column 'dateAdded' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDateAdded = statement.getText(_columnIndexOfDateAdded)
    }
    val _tmpDateModified: String
    if (_columnIndexOfDateModified == -1) {
      error("Missing column 'dateModified' for a NON-NULL value, column not found in result.")
    } else {
      _tmpDateModified = statement.getText(_columnIndexOfDateModified)
    }
    // The nullable fields accept an absent column as null instead of failing, unlike the text
    // fields above. A present column still goes through the usual isNull check.
    val _tmpActiveDataId: Int?
    if (_columnIndexOfActiveDataId == -1) {
      _tmpActiveDataId = null
    } else {
      if (statement.isNull(_columnIndexOfActiveDataId)) {
        _tmpActiveDataId = null
      } else {
        _tmpActiveDataId = statement.getLong(_columnIndexOfActiveDataId).toInt()
      }
    }
    val _tmpZipped: Boolean?
    if (_columnIndexOfZipped == -1) {
      _tmpZipped = null
    } else {
      val _tmp: Int?
      if (statement.isNull(_columnIndexOfZipped)) {
        _tmp = null
      } else {
        _tmp = statement.getLong(_columnIndexOfZipped).toInt()
      }
      _tmpZipped = _tmp?.let { it != 0 }
    }
    // nsfw has no null state. An absent column reads as false, and a present one as true when
    // non-zero.
    val _tmpNsfw: Boolean
    if (_columnIndexOfNsfw == -1) {
      _tmpNsfw = false
    } else {
      val _tmp_1: Int
      _tmp_1 = statement.getLong(_columnIndexOfNsfw).toInt()
      _tmpNsfw = _tmp_1 != 0
    }
    val _tmpSearchText: String
    if (_columnIndexOfSearchText == -1) {
      error("Missing column 'searchText' for a NON-NULL value, column not found in result.")
    } else {
      _tmpSearchText = statement.getText(_columnIndexOfSearchText)
    }
    // Named arguments make sure each decoded value reaches its field, whatever the order of the
    // checks above.
    return GameEntity(
      id = _tmpId,
      title = _tmpTitle,
      alternateTitles = _tmpAlternateTitles,
      description = _tmpDescription,
      developer = _tmpDeveloper,
      publisher = _tmpPublisher,
      series = _tmpSeries,
      library = _tmpLibrary,
      platform = _tmpPlatform,
      playMode = _tmpPlayMode,
      releaseDate = _tmpReleaseDate,
      tags = _tmpTags,
      source = _tmpSource,
      launchCommand = _tmpLaunchCommand,
      applicationPath = _tmpApplicationPath,
      logoUrl = _tmpLogoUrl,
      screenshotUrl = _tmpScreenshotUrl,
      dateAdded = _tmpDateAdded,
      dateModified = _tmpDateModified,
      activeDataId = _tmpActiveDataId,
      zipped = _tmpZipped,
      nsfw = _tmpNsfw,
      searchText = _tmpSearchText,
    )
  }

  public companion object {
    /**
     * Lists the converters that must be supplied from outside. The list is empty because
     * StringListConverter is created directly in the instance field __stringListConverter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    // Runs the given query with the ids bound in order and maps every row to a GameEntity.
    private fun readGamesByIds(
      sql: String,
      ids: List<String>,
      _impl: GameDao_Impl,
      _connection: SQLiteConnection,
    ): List<GameEntity> {
      // Each value in ids goes to the next position from 1, so the list order must follow the
      // order of placeholders in sql. observeGame passes the id first and then the platforms.
      val _stmt = _connection.prepare(sql)
      try {
        var _argIndex = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt, "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt, "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result = mutableListOf<GameEntity>()
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          // _impl supplies the instance converter, so this helper decodes lists exactly as the
          // instance methods do.
          _tmpAlternateTitles = _impl.__stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmpTags: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          _tmpTags = _impl.__stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmpZipped = null
          } else {
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
            _tmpZipped = _tmp_2 != 0
          }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 = GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        // Returns every matching row. observeGame keeps only the first with firstOrNull, and its
        // LIMIT 1 already allows no more.
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * The helper lives in the companion and has no instance, so it takes the DAO as _this to reach
     * its __stringListConverter.
     */
    // Binds the platforms, one text argument and the nsfw flag, then reads all matching game rows.
    private fun queryGamesByText(
      _sql: String,
      platforms: Set<String>,
      _inputSize: Int,
      text: String,
      nsfwFlag: Int,
      _this: GameDao_Impl,
      _connection: SQLiteConnection,
    ): List<GameEntity> {
      // Prepared from the SQL that gamesByPublisher built: _inputSize platform placeholders, then
      // the text, then the flag.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // After the loop, _inputSize + 1 equals _argIndex, the first position after the platform
        // placeholders. The text takes that position and nsfwFlag the one after it.
        _stmt.bindText(_inputSize + 1, text)
        _stmt.bindLong(_inputSize + 2, nsfwFlag.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAlternateTitles: Int = getColumnIndexOrThrow(_stmt,
            "alternateTitles")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDeveloper: Int = getColumnIndexOrThrow(_stmt, "developer")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfLibrary: Int = getColumnIndexOrThrow(_stmt, "library")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfPlayMode: Int = getColumnIndexOrThrow(_stmt, "playMode")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfLaunchCommand: Int = getColumnIndexOrThrow(_stmt, "launchCommand")
        val _columnIndexOfApplicationPath: Int = getColumnIndexOrThrow(_stmt,
            "applicationPath")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfScreenshotUrl: Int = getColumnIndexOrThrow(_stmt, "screenshotUrl")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfActiveDataId: Int = getColumnIndexOrThrow(_stmt, "activeDataId")
        val _columnIndexOfZipped: Int = getColumnIndexOrThrow(_stmt, "zipped")
        val _columnIndexOfNsfw: Int = getColumnIndexOrThrow(_stmt, "nsfw")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "searchText")
        val _result: MutableList<GameEntity> = mutableListOf()
        // Row mapping matches the instance readers. NULL activeDataId and zipped become null, and
        // a non-zero nsfw becomes true.
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          val _tmpAlternateTitles: List<String>
          _tmpAlternateTitles = _this.__stringListConverter.toList(_tmp)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDeveloper: String
          _tmpDeveloper = _stmt.getText(_columnIndexOfDeveloper)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpSeries: String
          _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          val _tmpLibrary: String
          _tmpLibrary = _stmt.getText(_columnIndexOfLibrary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpPlayMode: String
          _tmpPlayMode = _stmt.getText(_columnIndexOfPlayMode)
          val _tmpReleaseDate: String
          _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTags)
          val _tmpTags: List<String>
          _tmpTags = _this.__stringListConverter.toList(_tmp_1)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpLaunchCommand: String
          _tmpLaunchCommand = _stmt.getText(_columnIndexOfLaunchCommand)
          val _tmpApplicationPath: String
          _tmpApplicationPath = _stmt.getText(_columnIndexOfApplicationPath)
          val _tmpLogoUrl: String
          _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpScreenshotUrl: String
          _tmpScreenshotUrl = _stmt.getText(_columnIndexOfScreenshotUrl)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          val _tmpDateModified: String
          _tmpDateModified = _stmt.getText(_columnIndexOfDateModified)
          val _tmpActiveDataId: Int?
          if (_stmt.isNull(_columnIndexOfActiveDataId)) {
            _tmpActiveDataId = null
          } else {
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          _tmpZipped = _tmp_2?.let { it != 0 }
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(_tmpId,_tmpTitle,_tmpAlternateTitles,_tmpDescription,_tmpDeveloper,_tmpPublisher,_tmpSeries,_tmpLibrary,_tmpPlatform,_tmpPlayMode,_tmpReleaseDate,_tmpTags,_tmpSource,_tmpLaunchCommand,_tmpApplicationPath,_tmpLogoUrl,_tmpScreenshotUrl,_tmpDateAdded,_tmpDateModified,_tmpActiveDataId,_tmpZipped,_tmpNsfw,_tmpSearchText)
          _result.add(_item_1)
        }
        // A return inside try runs finally first, so the statement is closed before the list
        // leaves the helper.
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
