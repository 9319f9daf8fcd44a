/*
 * Tests the catalog database as the app opens it, once the app's own startup work on the same file
 * has finished. open builds a fresh handle before each test and close shuts it after. The tests
 * write games and tags through the DAOs, then read them back through lookups, search and a raw
 * full-text query. One test checks that a search index left suspended is rebuilt when the database
 * is reopened. The migration test opens no Room database at all: it hand-builds a version 50 table
 * and runs the migration step on it.
 */
package io.pelnoria.swiff.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.TagEntity
import io.pelnoria.swiff.data.startedContainer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalog database as the app opens it: SwiffDatabase.create on the app's context. */
@RunWith(RobolectricTestRunner::class)
class SwiffDatabaseTest {
    /**
     * A var, because indexLeftSuspendedIsRebuiltOnTheNextOpen reopens the database in the middle
     * of the test, and close must shut that new handle.
     */
    private lateinit var db: SwiffDatabase

    @Before
    fun open() {
        // The app's startup work (the catalog policy among it) runs on the same file: let it finish first.
        startedContainer()
        db = SwiffDatabase.create(ApplicationProvider.getApplicationContext())
    }

    @After
    fun close() = db.close()

    /**
     * Every column gets a fixed or empty value. The platform defaults to "Flash", so lookups
     * passing setOf("Flash") find the game, and launchCommand is built from the id.
     */
    private fun game(id: String, title: String, platform: String = "Flash", tags: List<String> = emptyList()) = GameEntity(
        id = id, title = title, alternateTitles = emptyList(), description = "", developer = "Dev",
        publisher = "", series = "", library = "arcade", platform = platform, playMode = "Single Player",
        releaseDate = "", tags = tags, source = "", launchCommand = "http://example.org/$id.swf",
        applicationPath = "", logoUrl = "", screenshotUrl = "", dateAdded = "", dateModified = "", activeDataId = null,
    )

    /**
     * Bypasses the DAO's search and reads games_fts directly, joining its docid to games.rowid.
     * The result shows what the index holds, in whatever order SQLite returns the ids.
     */
    private fun fullText(word: String): List<String> = runBlocking {
        db.gameDao().filteredGames(
            SimpleSQLiteQuery(
                "SELECT games.* FROM games_fts JOIN games ON games.rowid = games_fts.docid WHERE games_fts MATCH ?",
                arrayOf(word),
            ),
        ).map { it.id }
    }

    @Test
    fun gamesAndTagsAreStoredAndReadBack() = runBlocking {
        db.gameDao().upsertAll(listOf(game("g1", "Bunny Jump", tags = listOf("Platformer")), game("g2", "Maze", platform = "HTML5")))
        db.tagDao().upsertAll(listOf(TagEntity("Platformer", "Genre"), TagEntity("Adult", "Content")))

        val stored = db.gameDao().findGame("g1", setOf("Flash"))!!
        assertEquals("Bunny Jump", stored.title)
        assertEquals(listOf("Platformer"), stored.tags)
        // The platform filter of the catalog queries: a game of another platform is not found.
        assertNull(db.gameDao().findGame("g1", setOf("HTML5")))
        // "Adult" comes back before "Platformer", although it was upserted second.
        assertEquals(listOf("Adult", "Platformer"), db.tagDao().tagNames())
    }

    @Test
    fun adultGamesAreHiddenFromSearchWhenAsked() = runBlocking {
        db.gameDao().upsertAll(listOf(game("g1", "Night Club", tags = listOf("Adult")), game("g2", "Night Drive")))
        // The third argument is 0 here and 1 on the next line. With 0, both games match "night";
        // with 1, g1, tagged Adult, drops out.
        assertEquals(listOf("g1", "g2"), db.gameDao().searchOnce("night", 10, 0, setOf("Flash")).map { it.id })
        assertEquals(listOf("g2"), db.gameDao().searchOnce("night", 10, 1, setOf("Flash")).map { it.id })
    }

    @Test
    fun fullTextIndexFindsAGameByAWordOfItsTitleAndFollowsEdits() = runBlocking {
        db.gameDao().upsertAll(listOf(game("g1", "Super Bunny Jump"), game("g2", "Tank Wars")))
        assertEquals(listOf("g1"), fullText("bunny"))

        // The triggers keep the index in step with the games table.
        db.gameDao().upsertAll(listOf(game("g1", "Super Rabbit Jump")))
        // Upserting g1 with a new title replaces its row, and the index loses the old title's
        // words.
        assertEquals(emptyList<String>(), fullText("bunny"))
        assertEquals(listOf("g1"), fullText("rabbit"))
    }

    @Test
    fun indexLeftSuspendedIsRebuiltOnTheNextOpen() = runBlocking {
        db.gameDao().upsertAll(listOf(game("g0", "Warmup")))
        // A bulk write skips the index; the process may end before restoreSearchIndex runs.
        db.suspendSearchIndex()
        db.gameDao().upsertAll(listOf(game("g1", "Castle Siege")))
        // While the index is suspended, the new game's words are not searchable.
        assertEquals(emptyList<String>(), fullText("castle"))
        db.close()

        // Reopening through create rebuilds the index, so g1 is found without restoreSearchIndex
        // ever being called.
        db = SwiffDatabase.create(ApplicationProvider.getApplicationContext())
        assertEquals(listOf("g1"), fullText("castle"))
    }

    /** Robolectric's SQLite, like that of Android 13 and older, predates ALTER TABLE ... DROP COLUMN. */
    @Test
    fun version50GameSettingsLoseTheDroppedColumnAndKeepTheirRows() {
        // No name is set, so the helper opens an in-memory database. Its version is 50 and both
        // callbacks are no-ops, so the schema is only what the next lines create.
        val config = SupportSQLiteOpenHelper.Configuration.builder(ApplicationProvider.getApplicationContext())
            .callback(object : SupportSQLiteOpenHelper.Callback(50) {
                override fun onCreate(db: SupportSQLiteDatabase) = Unit
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            })
            .build()
        val old = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
        old.execSQL("CREATE TABLE game_settings (gameId TEXT NOT NULL, windowsGraphics TEXT, showOnRecentlyPlayed INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(gameId))")
        old.execSQL("INSERT INTO game_settings VALUES ('g1', 'vulkan', 0)")

        // The step Room takes for a version 50 database.
        val migration = SwiffDatabase::class.java.getDeclaredField("migration50To51").apply { isAccessible = true }.get(null) as Migration
        // The step is read by reflection from the static field, then run straight on the version
        // 50 database.
        migration.migrate(old)

        val columns = old.query("PRAGMA table_info(game_settings)").use { c -> buildList { while (c.moveToNext()) add(c.getString(1)) } }
        // windowsGraphics is gone and shockwaveRuntime is appended last, in the column order that
        // table_info reports.
        assertEquals(listOf("gameId", "showOnRecentlyPlayed", "shockwaveRuntime"), columns)
        old.query("SELECT gameId, showOnRecentlyPlayed FROM game_settings").use { c ->
            c.moveToFirst()
            // The row survives with showOnRecentlyPlayed still 0, not reset to its default of 1.
            assertEquals("g1" to 0, c.getString(0) to c.getInt(1))
        }
        old.close()
    }
}
