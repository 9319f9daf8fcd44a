/*
 * Checks that a game's proxy-related settings reach the proxy built for its launch. proxyFor
 * stores four per-game settings, writes a minimal page into a folder under filesDir, then creates
 * a fresh view model, waits for its loaded effective settings and forces the harness's lazy proxy
 * for an HTML5 launch of that folder. The extension helpers then probe the handler three ways:
 * serving the page, accepting another host and blocking a document navigation away.
 */
package io.pelnoria.swiff.ui.player

import android.net.Uri
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The proxy the player screen builds for a launch: a game's own settings ("Allow network
 * connections", "Only show game content", "Block URL redirections" and its proxy domain), stored
 * through GameSettingsRepository and read back through its GamePlayerViewModel, each reach the
 * proxy's rule of the same meaning.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerProxySettingsTest {
    /**
     * One harness per test instance; close in tearDown clears its view models and restores the
     * Wine flag if it was changed.
     */
    private val harness = PlayerLaunchHarness()
    private val games = harness.container.gameSettingsRepository

    @After
    fun tearDown() = harness.close()

    /**
     * Settings are written before the view model exists, so the settings it loads already carry
     * them.
     */
    private fun proxyFor(gameId: String, allowNetwork: Boolean, onlyGameContent: Boolean, blockRedirections: Boolean): RuntimeProxyHandler {
        runBlocking {
            games.setProxyDomain(gameId, "game.example")
            games.setAllowNetworkConnections(gameId, allowNetwork)
            games.setOnlyShowGameContent(gameId, onlyGameContent)
            games.setBlockUrlRedirections(gameId, blockRedirections)
        }
        // The folder becomes the launch's content root, with index.html as its entry.
        val folder = File(harness.context.filesDir, gameId).apply { mkdirs() }
        folder.resolve("index.html").writeText("<html><head><title>Game</title></head><body></body></html>")
        val viewModel = harness.viewModel(gameId)
        val settings = harness.effectiveSettings(viewModel)
        // Reading value builds the proxy at once from the view model, launch and loaded settings.
        return harness.proxy(viewModel, harness.launch(gameId, RuntimeContentType.HTML5, folder, "index.html"), settings).value
    }

    /** The game's page, asked for on its own domain. */
    private fun RuntimeProxyHandler.page(): String =
        handleRuntime("GET", Uri.parse("https://game.example/index.html"), ByteArray(0))!!.stream.use { it.readBytes().decodeToString() }

    /**
     * True means the proxy will take requests for a host other than the game's own domain.
     */
    private fun RuntimeProxyHandler.reachesOtherHosts(): Boolean = canHandle(Uri.parse("https://elsewhere.example/data.json"))

    /**
     * These headers make the request look like a top-level page navigation started from the game's
     * page.
     */
    private fun RuntimeProxyHandler.blocksLeavingTheGame(): Boolean = blocksNavigation(
        Uri.parse("https://elsewhere.example/"),
        mapOf("Sec-Fetch-Dest" to "document", "Referer" to "https://game.example/index.html"),
    )

    @Test
    fun eachGameSettingReachesTheProxyRuleOfTheSameMeaning() {
        // Each case uses its own game id, so stored settings and folders never mix between cases.
        val network = proxyFor("proxy-network", allowNetwork = true, onlyGameContent = false, blockRedirections = false)
        assertEquals("game.example", network.domain)
        assertTrue(network.reachesOtherHosts())
        assertFalse(network.blocksLeavingTheGame())
        assertFalse(network.page().contains("swiff-focus-style"))

        val focused = proxyFor("proxy-focus", allowNetwork = false, onlyGameContent = true, blockRedirections = false)
        assertFalse(focused.reachesOtherHosts())
        assertFalse(focused.blocksLeavingTheGame())
        assertTrue(focused.page().contains("swiff-focus-style"))

        val blocking = proxyFor("proxy-block", allowNetwork = false, onlyGameContent = false, blockRedirections = true)
        assertFalse(blocking.reachesOtherHosts())
        assertTrue(blocking.blocksLeavingTheGame())
        assertFalse(blocking.page().contains("swiff-focus-style"))
    }
}
