/*
 * Tests user playlists: creating them, adding and removing games, JSON export and rebuilding rows
 * from stored files. Each playlist has a JSON file under filesDir/playlists named after its id,
 * and these tests check that the file follows changes to the row. syncUserPlaylists reads those
 * files back, and rows whose file is gone are dropped. Operations return Result, and getOrThrow
 * makes an unexpected failure fail the test.
 */
package io.pelnoria.swiff.data.repository

import android.net.Uri
import io.pelnoria.swiff.data.startedContainer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User playlists through the app's AppContainer.playlistRepository. */
@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {
    private val container = startedContainer()
    private val app = container.appContext
    private val playlists = container.playlistRepository

    @Test
    fun playlistIsCreatedFilledAndExportedAsJson() = runBlocking {
        // The title is trimmed, and a blank author is exported as "You!".
        val created = playlists.create("  Road Trip ", author = "").getOrThrow()
        playlists.addGames(created.id, listOf("game-a", "game-b")).getOrThrow()
        // Games already in the playlist keep their place; new ones are appended.
        playlists.addGames(created.id, listOf("game-b", "game-c")).getOrThrow()
        // The playlist is read back from the repository's flow rather than from the value create
        // returned, so the export sees both additions.
        val playlist = playlists.userPlaylists.first().single { it.id == created.id }

        val target = File(app.cacheDir, "export.json")
        playlists.export(playlist, Uri.fromFile(target)).getOrThrow()

        val json = Json.parseToJsonElement(target.readText()).jsonObject
        assertEquals(created.id, json.getValue("id").jsonPrimitive.content)
        assertEquals("Road Trip", json.getValue("title").jsonPrimitive.content)
        assertEquals("You!", json.getValue("author").jsonPrimitive.content)
        val games = json.getValue("games").jsonArray.map { it.jsonObject }
        // game-b was added twice but appears once, so three games remain.
        assertEquals(listOf("game-a", "game-b", "game-c"), games.map { it.getValue("gameId").jsonPrimitive.content })
        // The order numbers are 0-based and follow the list.
        assertEquals(listOf(0, 1, 2), games.map { it.getValue("order").jsonPrimitive.int })
    }

    @Test
    fun playlistFilesAreReadBackByTheAppsOwnSyncAndRowsWithoutAFileAreDropped() = runBlocking {
        val kept = playlists.create("Kept", "Ann").getOrThrow()
        playlists.addGames(kept.id, listOf("11111111-aaaa", "22222222-bbbb", "33333333-cccc")).getOrThrow()
        val orphan = playlists.create("Orphan", "Ann").getOrThrow()
        // Deleting the orphan's file leaves its row without a backing file.
        File(app.filesDir, "playlists/${orphan.id}.json").delete()

        // Sync rebuilds rows from the files, so the kept playlist returns with all its fields and
        // the orphan disappears.
        playlists.syncUserPlaylists().getOrThrow()

        val rows = playlists.userPlaylists.first().associateBy { it.id }
        assertFalse(orphan.id in rows)
        val reread = rows.getValue(kept.id)
        assertEquals("Kept", reread.title)
        assertEquals("Ann", reread.author)
        assertEquals(listOf("11111111-aaaa", "22222222-bbbb", "33333333-cccc"), reread.gameIds)
        // Playlists read back from these files are marked with origin "user".
        assertEquals("user", reread.origin)
    }

    @Test
    fun gamesAreRemovedFromEveryPlaylistAndAnUnknownPlaylistIsAnError() = runBlocking {
        val first = playlists.create("First", "Ann").getOrThrow()
        val second = playlists.create("Second", "Ann").getOrThrow()
        playlists.addGames(first.id, listOf("a", "gone", "b")).getOrThrow()
        playlists.addGames(second.id, listOf("gone")).getOrThrow()

        // "gone" is removed from both playlists in one call.
        playlists.removeGameFromAll("gone").getOrThrow()

        val rows = playlists.userPlaylists.first().associateBy { it.id }
        assertEquals(listOf("a", "b"), rows.getValue(first.id).gameIds)
        // A playlist whose only game was removed stays, with an empty list.
        assertEquals(emptyList<String>(), rows.getValue(second.id).gameIds)
        // The playlist's file follows the row.
        assertFalse(File(app.filesDir, "playlists/${first.id}.json").readText().contains("gone"))
        // Adding to an id with no playlist fails instead of creating one.
        assertTrue(playlists.addGames("no-such-playlist", listOf("a")).isFailure)
    }
}
