package io.pelnoria.swiff.ui.player

import android.net.Uri
import android.webkit.WebView
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.runtime.LaunchCommandResolver
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.RuntimeRequestHandler
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.ui.screens.webPlayerUrl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An HTML5 game played in the Android WebView: the runtime the player screen builds loads the
 * page of the app's local runtime server, and that server answers with the game and the scripts
 * it injects into game pages.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerWebViewRuntimeTest {
    private val harness = PlayerLaunchHarness()

    @After
    fun tearDown() = harness.close()

    private fun get(url: String): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        return try {
            connection.responseCode to connection.inputStream.use { it.readBytes().decodeToString() }
        } finally {
            connection.disconnect()
        }
    }

    @Test
    fun theWebViewLoadsTheRuntimeServersPlayerPageWhichServesTheGameWithItsInjectedScripts() {
        harness.webViewVersion("120.0.6099.43")
        runBlocking { harness.container.settingsRepository.setWebPlayer(WebPlayer.ANDROID_WEBVIEW) }
        val gameId = "bunny-hop"
        val folder: File = runBlocking { harness.container.gameStorageRepository.officialFolder(gameId, false) }
        folder.resolve("index.html").writeText(
            "<!doctype html><html><head><title>Bunny Hop</title></head>" +
                "<body><canvas id=\"bunny-hop\" width=\"640\" height=\"480\"></canvas><script src=\"game.js\"></script></body></html>",
        )
        folder.resolve("game.js").writeText("window.bunnyHop = true;")

        val viewModel = harness.viewModel(gameId)
        val settings = harness.effectiveSettings(viewModel)
        val launch = harness.launch(gameId, RuntimeContentType.HTML5, folder, "index.html")
        val backend = harness.backend(viewModel, launch, settings)
        assertTrue(backend is WebViewPlayerRuntime)
        backend as WebPlayerBackend

        // PlayerStart for a web backend: the savedata bridge, then the runtime server with the
        // game's root, the proxy and the bridge, then the player page.
        val bridge = viewModel.savedataBridge(launch.saveNamespace, launch.legacySaveHashes, launch.saveNamespace, runtime = settings.flashRuntime)
        backend.setSavedataBridge(bridge)
        val server = harness.server.value
        RuntimeRequestHandler.registerGameRoot(launch.gameId, launch.contentRoot, launch.proxyDomain)
        server.setProxyHandler(harness.proxy(viewModel, launch, settings).value)
        server.setSavedataBridge(bridge)
        backend.loadUrl(webPlayerUrl(server.baseUrl, launch, settings))

        val base = server.baseUrl
        val loaded = shadowOf(backend.view as WebView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("$base/assets/html5/player.html?"))

        // The player page frames the game page it is given.
        val (playerStatus, playerPage) = get(loaded)
        assertEquals(200, playerStatus)
        assertTrue(playerPage.contains("<iframe id=\"game\""))
        val query = Uri.parse(loaded)
        val game = query.getQueryParameter("game")!!
        assertEquals(RuntimeRequestHandler.gameUrl(base, gameId, "index.html"), game)
        assertEquals(base, query.getQueryParameter("bridgeBaseUrl"))

        // The frame asks for the game with the bridge URL, as the player page's script adds it.
        val (gameStatus, gamePage) = get(game + "?__swiff_bridge=" + URLEncoder.encode(base, "UTF-8"))
        assertEquals(200, gameStatus)
        assertTrue(gamePage.contains("<canvas id=\"bunny-hop\" width=\"640\" height=\"480\"></canvas><script src=\"game.js\"></script>"))
        // The preloads go right after <head>, ahead of the game's own markup: requests to the
        // Newgrounds hosts are routed through this server's proxy, and the page follows the
        // player's pause and volume messages.
        val preloads = gamePage.indexOf("<script>(function(){const b='$base';")
        assertEquals("<!doctype html><html><head>".length, preloads)
        assertTrue(gamePage.indexOf("<title>Bunny Hop</title>") > preloads)
        assertTrue(gamePage.contains("b+'/proxy?url='+encodeURIComponent(u.href)"))
        assertTrue(gamePage.contains("event.data?.type==='swiff-pause'"))
        assertTrue(gamePage.contains("event.data?.type==='swiff-volume'"))

        // The game's own files come from its registered folder.
        assertEquals(200 to "window.bunnyHop = true;", get(RuntimeRequestHandler.gameUrl(base, gameId, "game.js")))
        // A file whose name holds a plus sign is found under that name, not one with a space.
        folder.resolve("level+1.js").writeText("window.level = 1;")
        assertEquals(200 to "window.level = 1;", get(RuntimeRequestHandler.gameUrl(base, gameId, "level+1.js")))
        // So is a launch command's SWF in the game's content folder, without the host-wide search (a launch that doesn't refresh).
        folder.resolve("content/example.com/level+1.swf").apply { parentFile!!.mkdirs(); writeBytes(swfMovie(550, 400, 24)) }
        val levelGame = GameEntity("g", "Level", emptyList(), "", "", "", "", "arcade", "Flash", "", "", emptyList(), "", "http://example.com/level+1.swf", "", "", "", "", "", null)
        assertEquals("level+1.swf", LaunchCommandResolver().resolve(levelGame, folder, null, useHostFallback = false).name)
        backend.destroy()
    }
}
