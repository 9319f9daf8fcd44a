/*
 * Tests importing movie files into the custom game library and what the library then does with
 * those games. Each test writes its input bytes into the app's cache directory and hands them over
 * as file Uris. Tests that go through a view model start the work and then pump the main looper
 * with waitFor until the callback has set a local variable. The settings store outlives the test's
 * app, so the test that points the games location at a shared folder clears it again in finally.
 */
package io.pelnoria.swiff.data.repository

import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.pelnoria.swiff.data.runtime.prepareCustom
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.screens.TestFolderProvider
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import java.io.File
import java.util.Base64
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Files imported as custom games through the app's AppContainer.customGameRepository. */
@RunWith(RobolectricTestRunner::class)
class CustomGameImportTest {
    /**
     * Built by startedContainer for each test instance, which JUnit creates once per test method.
     */
    private val container = startedContainer()
    private val customGames = container.customGameRepository


    /**
     * Writes the bytes under the given name, replacing any earlier file of that name, and returns
     * a file Uri.
     */
    private fun file(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(container.appContext.cacheDir, name).apply { writeBytes(bytes) })

    /** A Director movie as far as the import reads it: the RIFX header and a few bytes. */
    private val director = "RIFX".toByteArray() + ByteArray(12) { it.toByte() }

    /** Runs the main looper until [done] holds: the view models call back on the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // After 30 seconds check throws IllegalStateException("no callback"), so a lost callback
        // fails the test instead of hanging it.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "no callback" }
            // Under Robolectric the main looper only runs queued tasks when told to, so callbacks
            // posted there are delivered here; the sleep gives background work time between
            // checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The details screen's view model of the only custom game, once it has loaded the game. */
    private fun details(): CustomGameDetailsViewModel {
        // single() throws unless the library holds exactly one custom game, so details() only fits
        // tests that imported one game.
        val game = runBlocking { customGames.observeAll().first().single() }
        // A new view model loads its game asynchronously, so this waits until originalGame is set
        // before any action is taken on it.
        return CustomGameDetailsViewModel(game.id, container).also { model -> waitFor { model.originalGame.value != null } }
    }

    @Test
    fun swfFileIsImportedAsACustomGameAndOtherFilesAreRefused() = runBlocking {
        val movie = swfMovie(550, 400, 24)
        val result = customGames.importSwf(file("Bunny Jump.swf", movie)).getOrThrow()
        assertEquals(1, result.added)

        val game = customGames.observeAll().first().single()
        // The title is the file name without its extension.
        assertEquals("Bunny Jump", game.title)
        assertEquals(CatalogPlatform.FLASH.id, game.platform)
        // The stored copy holds exactly the imported bytes.
        assertArrayEquals(movie, File(game.localSwfPath).readBytes())
        assertEquals("Bunny Jump", container.gameRepository.customMetadata(game.id)!!.title)

        // Text bytes with a .swf name are refused by their content; the row count stays at 1.
        val refused = customGames.importSwf(file("notes.swf", "just some text, not a movie".toByteArray()))
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("not a valid SWF"))
        assertEquals(1, customGames.observeAll().first().size)
    }

    @Test
    fun theSameFileIsNotImportedTwice() = runBlocking {
        val movie = swfMovie(640, 480, 30)
        customGames.importSwf(file("first.swf", movie)).getOrThrow()

        // Alone, a duplicate is an error; in a batch it is counted as skipped.
        val again = customGames.importSwf(file("copy.swf", movie))
        // The copy has a different name, so the duplicate is recognised by its content.
        assertEquals("Content already in library", again.exceptionOrNull()?.message)
        // copy.swf matches the first import and is skipped; other.swf is new, which gives added 1
        // and skipped 1.
        val batch = customGames.importSwfs(listOf(file("copy.swf", movie), file("other.swf", swfMovie(320, 240, 12)))).getOrThrow()
        assertEquals(1, batch.added)
        assertEquals(1, batch.skipped)
        // The duplicate leaves the first title in place, so "copy" never appears.
        assertEquals(setOf("first", "other"), customGames.observeAll().first().map { it.title }.toSet())
    }

    @Test
    fun directorMovieKeepsItsExtensionAndATooShortSwfIsRefused() = runBlocking {
        // The RIFX header is enough for the file to be taken as a Shockwave game.
        customGames.importSwf(file("Castle.dcr", director)).getOrThrow()
        val game = customGames.observeAll().first().single()
        assertEquals(CatalogPlatform.SHOCKWAVE.id, game.platform)
        assertTrue(game.localSwfPath.endsWith(".dcr"))

        // Seven bytes: a header prefix, but no movie.
        assertTrue(customGames.importSwf(file("tiny.swf", byteArrayOf(0x46, 0x57, 0x53, 10, 7, 0, 0))).isFailure)
        // The refused seven-byte file left no row behind.
        assertEquals(1, customGames.observeAll().first().size)

        // A movie named without its extension is stored as a .dcr, which its launch looks for.
        customGames.importSwf(file("Siege", director + 1)).getOrThrow()
        // Appending one byte makes these bytes differ from Castle.dcr's, so the import is not
        // refused as a duplicate; the extensionless name still yields the title "Siege".
        assertTrue(customGames.observeAll().first().single { it.title == "Siege" }.localSwfPath.endsWith(".dcr"))
    }

    @Test
    fun bulkImportReportsAddedOfAllFilesAndTheSharedFolderCopyOffersToDeleteTheOriginal() {
        // A fresh ViewModelStore gives this test its own MainViewModel built by the app's factory.
        val model = ViewModelProvider(ViewModelStore(), MainViewModelFactory(container))[MainViewModel::class.java]
        // Importing old.swf first makes the first picked file a content duplicate.
        runBlocking { customGames.importSwf(file("old.swf", swfMovie(100, 100, 12))).getOrThrow() }
        var counts: Pair<Int, Int>? = null
        // Four picks: one duplicate of old.swf and three new movies, so 3 of 4 are expected to be
        // added.
        val picked = listOf(file("old again.swf", swfMovie(100, 100, 12))) + (1..3).map { file("new$it.swf", swfMovie(100 * it, 50, 24)) }
        // Only the last two callback arguments are read here: added and total.
        model.importSwfs(picked) { _, _, _, _, added, total -> counts = added to total }
        waitFor { counts != null }
        // The library shows these as "3 of 4 games added".
        assertEquals(3 to 4, counts)

        // The shared folder is backed by a temporary directory that TestFolderProvider serves.
        val folders = TestFolderProvider.install(RuntimeEnvironment.getTempDirectory().create("shared-games").toFile())
        runBlocking { container.settingsRepository.setGamesLocationUri(TestFolderProvider.treeUri("games").toString()) }
        try {
            var deletable: Boolean? = null
            // The third callback argument tells whether the picked original may be deleted.
            model.importSwfs(listOf(file("Meadow.swf", swfMovie(320, 240, 30)))) { _, _, canDelete, _, _, _ -> deletable = canDelete }
            waitFor { deletable != null }
            assertTrue(deletable!!)
            // The import also placed a copy in the shared games folder under its own name.
            assertTrue(File(folders, "games/Meadow.swf").isFile)
        } finally {
            // The settings store outlives this test's app; the folder's provider does not.
            runBlocking { container.settingsRepository.setGamesLocationUri("") }
        }
    }

    @Test
    fun aCustomGameDeletedFromItsDetailsLeavesNoPlaylistEntry() {
        // The playlist gets the imported game's id plus "other", so the deletion must remove
        // exactly one entry.
        val playlists = container.playlistRepository
        val playlist = runBlocking {
            customGames.importSwf(file("Castle.dcr", director)).getOrThrow()
            playlists.create("Mix", "Ann").getOrThrow().also { playlists.addGames(it.id, listOf(customGames.observeAll().first().single().id, "other")).getOrThrow() }
        }
        var deleted: Boolean? = null
        // Deleting from the details view model also clears the game from playlists, not only from
        // the library.
        details().deleteCustomGame { success, _ -> deleted = success }
        waitFor { deleted != null }
        assertTrue(deleted!!)
        assertEquals(listOf("other"), runBlocking { playlists.userPlaylists.first().single { it.id == playlist.id }.gameIds })
    }

    @Test
    fun savesADirectorGameMadeAreExportedFromItsDetails() {
        val launch = runBlocking {
            customGames.importSwf(file("Castle.dcr", director)).getOrThrow()
            // prepareCustom gives the launch whose saveNamespace and swfUrl the savedata bridge is
            // opened with.
            container.runtimeRepository.prepareCustom(customGames.observeAll().first().single()).getOrThrow()
        }
        // The player's savedata bridge stores what the movie saved, under the launch's namespace.
        container.savedataRepository.bridge("", launch.saveNamespace, emptyList(), launch.swfUrl)
            .sync(JSONObject().put("castle/progress", Base64.getEncoder().encodeToString("level=3".toByteArray())).toString())

        // The export target is a plain file, wrapped as a file Uri below.
        val target = File(container.appContext.cacheDir, "Castle.zip")
        var exported: Pair<Boolean?, String?>? = null
        details().exportSavefiles(Uri.fromFile(target)) { success, error -> exported = success to error }
        waitFor { exported != null }
        assertEquals(true to null, exported)
        // Reads every zip entry's name and bytes.
        val entries = ZipInputStream(target.inputStream()).use { zip -> generateSequence { zip.nextEntry }.map { it.name to zip.readBytes() }.toList() }
        // Every entry sits under a top-level folder named after the launch's save namespace.
        assertEquals(setOf(launch.saveNamespace), entries.map { it.first.substringBefore('/') }.toSet())
        // The exported bytes are the decoded save ("level=3"), not its Base64 form.
        assertTrue(entries.any { it.second.contentEquals("level=3".toByteArray()) })
    }
}
