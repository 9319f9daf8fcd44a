package io.pelnoria.swiff.ui.player

import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.GuestPermissions
import io.pelnoria.swiff.data.remoteplay.RemoteCapabilities
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Which player backend a launch gets: the backend the player screen builds for a launch, from the
 * settings stored through the app's SettingsRepository and read back through the game's
 * GamePlayerViewModel, for the device it runs on (WebView version, primary ABI).
 */
@RunWith(MidletSandboxRunner::class)
class PlayerBackendSelectionTest {
    private val harness = PlayerLaunchHarness()
    private val settingsRepository = harness.container.settingsRepository
    private val folder = File(harness.context.filesDir, "selection").apply { mkdirs() }

    @After
    fun tearDown() = harness.close()

    private fun backendFor(contentType: RuntimeContentType, entry: String): PlayerBackend {
        val viewModel: GamePlayerViewModel = harness.viewModel("selection-${contentType.name.lowercase()}")
        val settings = harness.effectiveSettings(viewModel)
        return harness.backend(viewModel, harness.launch(viewModel.gameId, contentType, folder, entry), settings)
    }

    @Test
    fun settingsAndContentTypePickTheBackendAndAnUnavailableRouteIsRefused() {
        harness.webViewVersion("120.0.6099.43")
        runBlocking {
            settingsRepository.setWebPlayer(WebPlayer.ANDROID_WEBVIEW)
            settingsRepository.setFlashRuntime(FlashRuntime.RUFFLE)
            // Ruffle's own page picks its web player (a new install seeds GeckoView there).
            settingsRepository.setRuntimeVariant(runtimeOptionKey(FlashRuntime.RUFFLE.id, "webPlayer"), WebPlayer.ANDROID_WEBVIEW.id)
        }

        // HTML5 and Flash under web Ruffle both play in the Android WebView; only Flash gets the
        // Flash runtime options.
        val html5 = backendFor(RuntimeContentType.HTML5, "index.html")
        assertTrue(html5 is WebViewPlayerRuntime)
        assertFalse(html5.capabilities.ruffleOptions)
        val ruffle = backendFor(RuntimeContentType.FLASH, "movie.swf")
        assertTrue(ruffle is WebViewPlayerRuntime)
        assertTrue(ruffle.capabilities.ruffleOptions)

        // A MIDlet runs in the J2ME emulator.
        assertTrue(backendFor(RuntimeContentType.J2ME, "game.jar") is J2mePlayerBackend)

        // The Flash projector runtime runs under Wine on an arm64 device...
        runBlocking { settingsRepository.setFlashRuntime(FlashRuntime.OG_PLAYER) }
        harness.primaryAbi("arm64-v8a")
        val projector = backendFor(RuntimeContentType.FLASH, "movie.swf")
        assertTrue(projector is LinuxPlayerBackend)
        assertEquals("og-player", projector.engine)

        // ...and is refused, with the route's reason, on a device that cannot run Wine.
        harness.primaryAbi("x86_64")
        val refused = runCatching { backendFor(RuntimeContentType.FLASH, "movie.swf") }.exceptionOrNull()
        assertTrue(refused is IllegalStateException)
        assertEquals("${FlashRuntime.OG_PLAYER.displayName} is not available for this device.", refused!!.message)
    }

    @Test
    fun ruffleNativeWithoutItsLibraryIsNotChosen() {
        // This host, like a build without libruffle_native, can't load the library.
        runBlocking { settingsRepository.setFlashRuntime(FlashRuntime.RUFFLE_NATIVE) }
        try {
            val refused = runCatching { backendFor(RuntimeContentType.FLASH, "movie.swf") }.exceptionOrNull()
            assertTrue(refused is IllegalStateException)
            assertEquals("${FlashRuntime.RUFFLE_NATIVE.displayName} is not available in this build.", refused!!.message)
        } finally {
            runBlocking { settingsRepository.setFlashRuntime(FlashRuntime.RUFFLE) }
        }
    }

    @Test
    fun aRemotePlayGuestGetsTheRemoteViewerWithTheHostsInput() {
        val hello = ControlMessage.Hello(
            sessionId = "room-1",
            saveNamespace = "host-game",
            platform = "flash",
            contentType = RuntimeContentType.FLASH.name,
            title = "Host Game",
            movieWidth = 550,
            movieHeight = 400,
            capabilities = RemoteCapabilities(mouse = false, softKeyboard = true, numericSoftKeyboard = true, gamepadDispatch = true),
            permissions = GuestPermissions(),
            videoWidth = 1280,
            videoHeight = 720,
            framerate = 30,
        )
        // The guest's view model turns the host's hello into the launch the screen plays.
        val viewModel = harness.viewModel("remote-guest", remoteHello = hello)
        viewModel.prepare()
        val launch = viewModel.state.value.launch!!
        assertSame(hello, launch.remoteHello)

        val backend = harness.backend(viewModel, launch, harness.effectiveSettings(viewModel))
        assertTrue(backend is RemotePlayerBackend)
        assertEquals("remote", backend.engine)
        // The guest offers only the input the host's backend reported.
        assertFalse(backend.capabilities.mouse)
        assertTrue(backend.capabilities.softKeyboard)
        assertTrue(backend.capabilities.numericSoftKeyboard)
        assertTrue(backend.capabilities.gamepadDispatch)
        assertFalse(backend.capabilities.onScreenDispatch)
        backend.destroy()
    }
}
