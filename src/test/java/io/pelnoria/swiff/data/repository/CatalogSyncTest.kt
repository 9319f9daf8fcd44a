package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.HttpUrl
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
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

/**
 * A catalog sync from a local stand-in of the catalog API into the app's database, through the
 * FlashpointApiClient and OkHttpClient the AppContainer builds. The API's fixed https hosts reach
 * this machine through the JVM's hosts file (-Djdk.net.hosts.file, see pom.xml); the local TLS
 * server's CA is trusted through the javax.net.ssl.trustStore properties, set before the app
 * builds its client.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogSyncTest {
    private lateinit var container: AppContainer
    private val games get() = container.gameRepository
    private val settings get() = container.settingsRepository

    @Before
    fun startFromAnEmptyCatalog() = runBlocking {
        container = startedContainer()
        serveTheCatalogApi()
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
        assertEquals(listOf("Manual"), games.additionalApps(BUNNY).map { it.name })
        assertEquals(listOf("http://example.com/racer.swf"), games.gameData(RACER).map { it.launchCommand })
        assertEquals(listOf("Platformer", "Arcade"), games.findGame(BUNNY)!!.tags)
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
        catalog.failBatches = true
        val failed = sync(CatalogPlatform.FLASH)
        assertTrue(failed.exceptionOrNull()!!.message!!.contains("HTTP 500"))
        catalog.failBatches = false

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

    /** The catalog API as FlashpointApiClient calls it, serving a small fixed catalog. */
    class LocalCatalog : Dispatcher() {
        val requests = ConcurrentLinkedQueue<HttpUrl>()
        @Volatile var failBatches = false
        private val titles = mutableMapOf<String, String>()

        fun reset() {
            requests.clear()
            failBatches = false
            titles.clear()
        }

        fun rename(id: String, title: String) {
            titles[id] = title
        }

        fun batchRequests() = requests.filter { it.encodedPath == "/api/games" }

        private fun game(id: String, title: String, platform: String, extra: String = "") =
            """{"id":"$id","title":"${titles[id] ?: title}","platformName":"$platform","library":"arcade","developer":"Dev","launchCommand":"http://example.com/$id.swf"$extra}"""

        private val all get() = listOf(
            BUNNY to game(
                BUNNY, "Bunny Jump", "Flash",
                ""","tags":"Platformer; Arcade","gameData":[{"id":11,"title":"Bunny Jump","sha256":"ab","size":10,"launchCommand":"http://example.com/bunny.swf"}],""" +
                    """"addApps":[{"id":"app-1","name":"Manual","launchCommand":"http://example.com/manual.html"}]""",
            ),
            CASTLE to game(CASTLE, "Castle Siege", "HTML5"),
            RACER to game(RACER, "Night Racer", "Flash"),
            CONSOLE to game(CONSOLE, "Console Quest", "Nintendo 64"),
            TANKS to game(TANKS, "Tank Wars", "Shockwave"),
        ).sortedBy { it.first }

        // A fault here answers 500 rather than leaving the client waiting.
        override fun dispatch(request: RecordedRequest): MockResponse =
            runCatching { answer(request) }.getOrElse { MockResponse(code = 500, body = it.toString()) }

        private fun answer(request: RecordedRequest): MockResponse {
            // The host the client asked for, as it named it (HTTP/2 :authority, else Host).
            val authority = request.headers[":authority"] ?: request.headers["Host"]!!
            val url = request.url.newBuilder().host(authority.substringBefore(':')).build()
            requests += url
            return when {
                url.host == "fpfss.unstable.life" && url.encodedPath == "/api/games/updates" ->
                    MockResponse(code = 200, body = """{"total":${all.size}}""")
                url.host == "fpfss.unstable.life" && url.encodedPath == "/api/games" -> {
                    if (failBatches) return MockResponse(code = 500, body = "down")
                    // Two games a page, those after the cursor in id order.
                    val afterId = url.queryParameter("afterId").orEmpty()
                    val page = all.filter { it.first > afterId }.take(2)
                    val games = page.joinToString(",", "[", "]") { it.second }
                    // A page with Night Racer comes as an object, its data pack listed beside the games.
                    val body = if (page.none { it.first == RACER }) games else
                        """{"games":$games,"gameData":[{"id":12,"gameId":"$RACER","title":"Night Racer","launchCommand":"http://example.com/racer.swf"}]}"""
                    MockResponse(code = 200, body = body)
                }
                url.host == "download.unstable.life" && url.encodedPath == "/gotd.json" ->
                    MockResponse(code = 200, body = """[{"id":"$BUNNY","author":"Ann","description":"Hop","date":"2024-01-01"}]""")
                else -> MockResponse(code = 404, body = "")
            }
        }
    }

    companion object {
        const val BUNNY = "0a1b2c3d-0000-4000-8000-000000000001"
        const val CASTLE = "4f000000-0000-4000-8000-000000000002"
        const val RACER = "8a000000-0000-4000-8000-000000000003"
        const val CONSOLE = "c1000000-0000-4000-8000-000000000004"
        const val TANKS = "d2000000-0000-4000-8000-000000000005"

        private val catalog = LocalCatalog()
        private val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Swiff test CA").build()
        private var server: MockWebServer? = null

        @BeforeClass
        @JvmStatic
        fun trustTheLocalCatalogCa() {
            // The trust store the JDK reads when the app's OkHttpClient is built (each test's
            // Application builds a new one, after this).
            val trustStore = File.createTempFile("swiff-test-ca", ".p12").apply { deleteOnExit() }
            KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("swiff-test-ca", ca.certificate)
                trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        }

        /**
         * Started from the first test, not before the class: by then Robolectric has put its TLS
         * provider (Conscrypt) first, and the server must use the same TLS stack as the app.
         */
        private fun serveTheCatalogApi() {
            if (server != null) return
            val serverCertificate = HeldCertificate.Builder()
                .commonName("catalog")
                .apply { listOf("fpfss.unstable.life", "db-api.unstable.life", "download.unstable.life", "infinity.unstable.life", "download.flashpointarchive.org").forEach { addSubjectAlternativeName(it) } }
                .signedBy(ca)
                .build()
            server = MockWebServer().apply {
                useHttps(HandshakeCertificates.Builder().heldCertificate(serverCertificate, ca.certificate).build().sslSocketFactory())
                dispatcher = catalog
                start(InetAddress.getByName("127.0.0.1"), 443)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServing() {
            server?.close()
            server = null
            listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword").forEach(System::clearProperty)
        }
    }
}
