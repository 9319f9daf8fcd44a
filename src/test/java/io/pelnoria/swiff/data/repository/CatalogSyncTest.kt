package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import webhosts.LocalWebHosts

/**
 * A catalog sync from the local web hosts (stubs/webhosts, serving the test data folder
 * src/test/resources/web) into the app's database, through the FlashpointApiClient and
 * OkHttpClient the AppContainer builds. The API's fixed https hosts reach this machine through
 * the JVM's hosts file (-Djdk.net.hosts.file, see pom.xml); the local TLS server's CA is trusted
 * through the javax.net.ssl.trustStore properties, set before the app builds its client.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogSyncTest {
    private lateinit var container: AppContainer
    private val games get() = container.gameRepository
    private val settings get() = container.settingsRepository

    @Before
    fun startFromAnEmptyCatalog() = runBlocking {
        container = startedContainer()
        catalog.reset()
        // Settings live in one DataStore per process, so a platform synced by an earlier test
        // would still read as ready: clear it the way the app does.
        CatalogPlatform.flashpointPlatforms.forEach { games.deleteCatalog(it).getOrThrow() }
    }

    private fun search(text: String): List<String> = runBlocking {
        games.searchGames(text, CatalogFilter(platforms = CatalogPlatform.entries.map { it.id }.toSet()), 10, false)
            .map { it.title }
    }

    private fun sync(vararg modules: CatalogPlatform, full: Set<CatalogPlatform> = emptySet()): Result<Int> = runBlocking {
        games.syncDatabaseModules(modules.toSet(), full) {}
    }

    @Test
    fun catalogIsSyncedIntoTheDatabaseAndFoundBySearch() {
        val result = sync(CatalogPlatform.FLASH, CatalogPlatform.HTML5)

        // Flash: Bunny Jump, Night Racer; HTML5: Castle Siege. Each once, whichever shard read it.
        assertEquals(3, result.getOrThrow())
        assertEquals(listOf("Bunny Jump"), search("bunny"))
        assertEquals(listOf("Castle Siege"), search("castle"))
        runBlocking { assertTrue(settings.settings.first().databaseReady(CatalogPlatform.FLASH)) }
        assertEveryHostCalledIsThisMachine()
    }

    @Test
    fun storedGamesKeepWhatTheCatalogSentForThemAndDropWhatIsNotSelected() = runBlocking {
        sync(CatalogPlatform.FLASH, CatalogPlatform.HTML5).getOrThrow()

        // Data packs and add-apps, nested in a game or listed beside the games, are stored under
        // their game.
        assertEquals(listOf("http://example.com/bunny.swf"), games.gameData(BUNNY).map { it.launchCommand })
        // An unsigned checksum above Int.MAX_VALUE keeps its bits.
        assertEquals(listOf(3735928559L.toInt()), games.gameData(BUNNY).map { it.crc32 })
        assertEquals(listOf("Manual"), games.additionalApps(BUNNY).map { it.name })
        assertEquals(listOf("http://example.com/racer.swf"), games.gameData(RACER).map { it.launchCommand })
        assertEquals(listOf("Platformer", "Arcade"), games.findGame(BUNNY)!!.tags)
        // Tags sent as objects keep their names, whichever key comes first.
        assertEquals(listOf("Racing", "Driving"), games.findGame(RACER)!!.tags)
        // An empty "notes" after the description leaves the description.
        assertEquals("Knock down the castle walls, one shot at a time.", games.findGame(CASTLE)!!.description)
        // A platform the app can't run, and a module not selected, are left out.
        assertNull(games.findGame(CONSOLE))
        assertNull(games.findGame(TANKS))
        assertEquals(emptyList<String>(), search("tank"))
        assertTrue(games.filterOptions("Flash", hideNsfw = false).tags.containsAll(listOf("Arcade", "Platformer")))
        assertEquals(listOf(BUNNY), container.gameRepository.database.gotdDao().all().map { it.id })
    }

    @Test
    fun secondSyncAsksOnlyForChangesSinceTheLastOne() = runBlocking {
        sync(CatalogPlatform.FLASH).getOrThrow()
        val lastSync = settings.settings.first().lastDbSync(CatalogPlatform.FLASH)
        assertTrue(lastSync > 0)
        catalog.rename(RACER, "Night Racer Turbo")
        catalog.requests.clear()

        games.syncDatabase(CatalogPlatform.FLASH, includePeers = false) {}.getOrThrow()

        assertEquals(setOf(utc(lastSync)), catalog.batchRequests().map { it.queryParameter("after") }.toSet())
        assertEquals(listOf("Night Racer Turbo"), search("turbo"))
        assertTrue(settings.settings.first().lastDbSync(CatalogPlatform.FLASH) >= lastSync)
    }

    @Test
    fun interruptedSyncResumesFromItsCheckpoint() = runBlocking {
        val before = 1_700_000_000_000L
        val cursors = listOf(BUNNY, shardBoundary(1, 4), shardBoundary(2, 4), shardBoundary(3, 4))
        settings.saveDbSyncCheckpoint(DbSyncCheckpoint(cursors, before = before, after = 0L, modules = setOf("Flash")))

        sync(CatalogPlatform.FLASH).getOrThrow()

        val batches = catalog.batchRequests()
        assertTrue(batches.map { it.queryParameter("afterId") }.containsAll(cursors))
        assertFalse(batches.any { it.queryParameter("afterId") == shardBoundary(0, 4) })
        assertEquals(setOf(utc(before)), batches.map { it.queryParameter("before") }.toSet())
        // Bunny Jump lay before the saved cursor, so it was not read again.
        assertEquals(emptyList<String>(), search("bunny"))
        assertEquals(listOf("Night Racer"), search("racer"))
        val after = settings.settings.first()
        assertEquals(before, after.lastDbSync(CatalogPlatform.FLASH))
        assertNull(after.dbSyncCheckpoint)
    }

    @Test
    fun failedSyncsLeaveThePlatformNotReady() = runBlocking {
        catalog.breakGamesFile()
        val failed = sync(CatalogPlatform.FLASH)
        assertTrue(failed.exceptionOrNull()!!.message!!.contains("HTTP 500"))
        catalog.reset()

        // A module synced from scratch that gets no game of its own fails too.
        val empty = sync(CatalogPlatform.UNITY)
        assertTrue(empty.exceptionOrNull()!!.message!!.contains("No supported games"))
        // J2ME's catalog does not come from this API.
        assertTrue(sync(CatalogPlatform.J2ME).isFailure)

        val state = settings.settings.first()
        listOf(CatalogPlatform.FLASH, CatalogPlatform.UNITY).forEach {
            assertFalse(state.databaseReady(it))
            assertEquals(0L, state.lastDbSync(it))
        }
        // The search index is back in use after the failed runs.
        games.syncDatabaseModules(setOf(CatalogPlatform.FLASH), emptySet()) {}.getOrThrow()
        assertFalse(games.searchIndexPending())
        assertEquals(listOf("Bunny Jump"), search("bunny"))
    }

    /** Every request reached the local server by a host the hosts file sends to this machine. */
    private fun assertEveryHostCalledIsThisMachine() {
        val listed = File(System.getProperty("jdk.net.hosts.file")).readLines()
            .filterNot { it.isBlank() || it.startsWith("#") }
            .map { it.trim().split(Regex("\\s+")) }
            .onEach { assertEquals("127.0.0.1", it[0]) }
            .flatMap { it.drop(1) }
            .toSet()
        val called = catalog.requests.map { it.host }.toSet()
        assertEquals(setOf("fpfss.unstable.life", "download.unstable.life"), called)
        assertTrue(listed.containsAll(called))
        called.forEach { host -> assertTrue(InetAddress.getAllByName(host).all { it.isLoopbackAddress }) }
        // A name the file doesn't list does not resolve at all.
        try {
            InetAddress.getAllByName("example.org")
            fail("example.org resolved")
        } catch (expected: UnknownHostException) {
        }
    }

    private fun utc(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))

    /**
     * The catalog as the local web hosts serve it: a copy of the test data folder, which a test
     * may change (rename a game, break the games file) and [reset] lays in again.
     */
    class LocalCatalog(private val data: File, val served: File) {
        private val gamesFile get() = File(served, "games.json")
        val requests get() = hosts!!.requests

        fun reset() {
            data.copyRecursively(served, overwrite = true)
            hosts?.requests?.clear()
        }

        /** Renames a game, modified now, as the catalog's editors would. */
        fun rename(id: String, title: String) {
            val root = Json.parseToJsonElement(gamesFile.readText()).jsonObject
            val games = root["games"]!!.jsonArray.map { game ->
                if (game.jsonObject["id"]!!.jsonPrimitive.content != id) game else JsonObject(
                    game.jsonObject + mapOf("title" to JsonPrimitive(title), "dateModified" to JsonPrimitive(Instant.now().toString())),
                )
            }
            gamesFile.writeText(JsonObject(root + ("games" to JsonArray(games))).toString())
        }

        /** A games file the server can't read: each API call then answers 500. */
        fun breakGamesFile() = gamesFile.writeText("{")

        fun batchRequests() = requests.filter { it.encodedPath == "/api/games" }
    }

    companion object {
        const val BUNNY = "0a1b2c3d-0000-4000-8000-000000000001"
        const val CASTLE = "4f000000-0000-4000-8000-000000000002"
        const val RACER = "8a000000-0000-4000-8000-000000000003"
        const val CONSOLE = "c1000000-0000-4000-8000-000000000004"
        const val TANKS = "d2000000-0000-4000-8000-000000000005"

        private val catalog = LocalCatalog(
            File("src/test/resources/web").absoluteFile,
            createTempDirectory("swiff-web").toFile().apply { deleteOnExit() },
        )
        private var hosts: LocalWebHosts? = null

        /**
         * Before the test's Application builds its OkHttpClient, which then trusts the hosts' CA
         * (the javax.net.ssl.trustStore properties that LocalWebHosts.start sets).
         */
        @BeforeClass
        @JvmStatic
        fun serveTheCatalog() {
            catalog.reset()
            hosts = LocalWebHosts.start(catalog.served)
        }

        @AfterClass
        @JvmStatic
        fun stopServing() {
            hosts?.close()
            hosts = null
            catalog.served.deleteRecursively()
        }
    }
}
