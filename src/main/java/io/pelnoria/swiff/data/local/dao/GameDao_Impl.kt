package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.StringListConverter
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  /**
   * One converter instance serves both the insert binding and every query's row mapping.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  private val __insertAdapterOfGameEntity: EntityInsertAdapter<GameEntity>
  init {
    this.__db = __db
    // The adapter is built once in init and reused for every upsertAll call.
    this.__insertAdapterOfGameEntity = object : EntityInsertAdapter<GameEntity>() {
      // INSERT OR REPLACE deletes any existing row that clashes on a primary or unique key and
      // inserts the new one. Re-upserting a game therefore overwrites all 23 columns rather than
      // merging them. The column order here fixes the bind indices 1 to 23 used in bind().
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `games` (`id`,`title`,`alternateTitles`,`description`,`developer`,`publisher`,`series`,`library`,`platform`,`playMode`,`releaseDate`,`tags`,`source`,`launchCommand`,`applicationPath`,`logoUrl`,`screenshotUrl`,`dateAdded`,`dateModified`,`activeDataId`,`zipped`,`nsfw`,`searchText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each index must match the position of its column in createQuery. Moving one column shifts
      // every later value into the wrong column without any error.
      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        // The list is stored as one text value. It is read back with toList on the same converter,
        // so both directions must keep the same format.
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
        val _tmpActiveDataId: Int? = entity.activeDataId
        if (_tmpActiveDataId == null) {
          // A null activeDataId is stored as SQL NULL rather than 0, so the two stay
          // distinguishable when read back.
          statement.bindNull(20)
        } else {
          // The Int is widened to Long only because bindLong takes a Long. No value is lost.
          statement.bindLong(20, _tmpActiveDataId.toLong())
        }
        val _tmpZipped: Boolean? = entity.zipped
        val _tmp: Int?
        _tmp = if (_tmpZipped == null) null else if (_tmpZipped) 1 else 0
        if (_tmp == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmp.toLong())
        }
        // nsfw is non-null, so this column is always written as exactly 0 or 1.
        val _tmp_1: Int = if (entity.nsfw) 1 else 0
        statement.bindLong(22, _tmp_1.toLong())
        statement.bindText(23, entity.searchText)
      }
    }
  }

  /**
   * The whole list is written in one write transaction, so a failure on any row rolls back every
   * row of the call. An empty list writes nothing.
   */
  public override suspend fun upsertAll(games: List<GameEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfGameEntity.insert(_connection, games)
  }

  public override fun observeGames(platforms: Set<String>): Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      // One placeholder is added per platform, so three platforms give "IN (?,?,?)". An empty set
      // gives "IN ()", which SQLite reads as an empty list, so the flow emits empty lists.
      appendPlaceholders(_inputSize)
      append(") ORDER BY title")
    }
    // The query re-runs and emits a fresh list after every write to the games table, including
    // upsertAll. The SQL text is built once, and the same arguments are rebound on each run.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound from index 1 in the set's iteration order. That order does not matter
        // here because IN ignores position.
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once per run, before stepping. If a column is
        // absent from the SELECT * result, the lookup throws before any row is read.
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
        // Each step advances to the next row of the sorted result. The loop ends after the last
        // row, so no matches gives an empty list.
        while (_stmt.step()) {
          val _item_1: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAlternateTitles: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfAlternateTitles)
          // alternateTitles is decoded from its stored text here. This must mirror the fromList
          // call used when binding.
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
          // tags goes through the same decoding as alternateTitles.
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
            // Long.toInt keeps only the low 32 bits, so a stored value outside the Int range comes
            // back changed. For example, 4294967297 reads as 1.
            _tmpActiveDataId = _stmt.getLong(_columnIndexOfActiveDataId).toInt()
          }
          val _tmpZipped: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfZipped)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfZipped).toInt()
          }
          // Any non-zero stored value reads back as true, so 2 becomes true. NULL stays null
          // instead of becoming false.
          _tmpZipped = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmpNsfw: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNsfw).toInt()
          // Any non-zero value counts as true. Unlike zipped, this column has no null case.
          _tmpNsfw = _tmp_3 != 0
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          _item_1 =
              GameEntity(id = _tmpId,title = _tmpTitle,alternateTitles = _tmpAlternateTitles,description = _tmpDescription,developer = _tmpDeveloper,publisher = _tmpPublisher,series = _tmpSeries,library = _tmpLibrary,platform = _tmpPlatform,playMode = _tmpPlayMode,releaseDate = _tmpReleaseDate,tags = _tmpTags,source = _tmpSource,launchCommand = _tmpLaunchCommand,applicationPath = _tmpApplicationPath,logoUrl = _tmpLogoUrl,screenshotUrl = _tmpScreenshotUrl,dateAdded = _tmpDateAdded,dateModified = _tmpDateModified,activeDataId = _tmpActiveDataId,zipped = _tmpZipped,nsfw = _tmpNsfw,searchText = _tmpSearchText,)
          _result.add(_item_1)
        }
        // This list is the lambda's result and becomes the value emitted by the flow for this run.
        _result
      } finally {
        // The statement is closed even when binding, stepping or building an entity throws.
        _stmt.close()
      }
    }
  }

  public override fun observeGamesByIds(ids: List<String>): Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_inputSize)
      // Results come back sorted by title, not in the order of ids. A duplicate id still yields
      // its row only once, because IN matches a row at most once.
      append(") ORDER BY title")
    }
    // This observes the same games table, so edits to games outside the requested ids also trigger
    // a re-run and a new emission.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order starting at index 1, one placeholder each, so duplicates
        // take extra slots.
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
   * Platform placeholders come first and the library placeholder comes last. The bind order below
   * must keep that same sequence.
   */
  public override fun observeGamesByLibrary(library: String, platforms: Set<String>):
      Flow<List<GameEntity>> {
    val _sql: String = buildString {
      append("SELECT * FROM games WHERE platform IN (")
      val _inputSize: Int = platforms.size
      appendPlaceholders(_inputSize)
      // The library filter is combined with AND, so a row must match both one of the platforms and
      // the exact library text.
      append(") AND library = ")
      append("?")
      append(" ORDER BY title")
    }
    // The flow re-queries on any change to games, even when the change falls outside this library
    // or these platforms.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in platforms) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The library index is derived from the set size rather than the loop counter. With two
        // platforms, they take indices 1 and 2, and library takes 3.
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

  public companion object {
    /**
     * Nothing needs to be supplied from outside, because the only converter used here is
     * constructed at field initialisation.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
