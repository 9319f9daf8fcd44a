package io.pelnoria.swiff.ui.player

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.pelnoria.swiff.data.remoteplay.RemotePlayService
import io.pelnoria.swiff.data.remoteplay.RemotePlayState
import io.pelnoria.swiff.data.remoteplay.SessionPhase
import io.pelnoria.swiff.data.remoteplay.SessionRole
import io.pelnoria.swiff.ui.screens.GamePlayerScreen
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Remote play and Discord friend updates in the player screen (GamePlayerScreen) of an imported
 * Flash game: hosting from the quick menu's Remote play page, the session ending with the player,
 * and the friend-updates setting deciding whether friends starting a game pop up. WebRTC is a
 * stand-in that can't capture video, so a hosted room ends with its media error.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerRemotePlayTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val harness = PlayerLaunchHarness()
    private val container = harness.container
    private val viewModels = ViewModelStore()
    private lateinit var viewModel: GamePlayerViewModel
    private lateinit var activity: ComponentActivity

    @After
    fun tearDown() {
        viewModels.clear()
        harness.close()
        // The settings store outlives this test's app (one per process).
        runBlocking {
            container.settingsRepository.setRemotePlayEnabled(false)
            container.settingsRepository.setNotifyFriendUpdates(true)
        }
    }


    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out " + runCatching { rule.onRoot(useUnmergedTree = true).printToString() }.getOrElse { it.toString() } + " state " + viewModel.state.value }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    /** Imports the movie and opens its player with the WebView Ruffle player. */
    private fun play(remotePlay: Boolean, friendUpdates: Boolean) {
        val gameId = runBlocking {
            val settings = container.settingsRepository
            settings.setRemotePlayEnabled(remotePlay)
            settings.setNotifyFriendUpdates(friendUpdates)
            harness.importWebViewFlashGame()
        }
        viewModel = ViewModelProvider(viewModels, GamePlayerViewModelFactory(gameId, container, custom = true))[GamePlayerViewModel::class.java]
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { GamePlayerScreen(viewModel, onBack = {}, onClose = {}) }
        until { viewModel.state.value.launch != null && viewModel.settings.value.loaded }
        rule.waitForIdle()
    }

    /** Back opens the quick menu; its Remote play row opens the Remote play page. */
    private fun openRemotePlayPage() {
        rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        // The small test screen cuts the menu off, so its rows are clicked as a screen reader does.
        rule.onNodeWithText("Remote play").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    @Test
    fun startSessionOnTheQuickMenuHostsTheGameAndShowsHowTheRoomEnded() {
        play(remotePlay = true, friendUpdates = false)
        openRemotePlayPage()
        rule.onNodeWithText("Start session").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(SessionRole.HOST, viewModel.remotePlay.state.value.role)
        // The stand-in WebRTC gives no capture surface, so the room ends with a media error.
        until { viewModel.remotePlay.state.value.phase == SessionPhase.ENDED }
        rule.onNodeWithText("The video or audio stream failed").assertExists()
    }

    @Test
    fun leavingThePlayerEndsTheSessionItHosts() {
        play(remotePlay = true, friendUpdates = false)
        openRemotePlayPage()
        // No looper turn runs between starting and leaving, so the room is still opening when the
        // player goes.
        rule.onNodeWithText("Start session").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(true, viewModel.remotePlay.hosting)
        rule.runOnUiThread { (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).disposeComposition() }
        assertEquals(RemotePlayState(), viewModel.remotePlay.state.value)
        assertEquals(RemotePlayService::class.java.name, shadowOf(activity.application).nextStoppedService.component?.className)
    }

    @Test
    fun friendUpdatesSettingDecidesWhetherAFriendStartingAGameIsShown() {
        fun friends(vararg playing: String) = playing.joinToString(",", """{"relationships":[""", "]}") { name ->
            """{"id":"$name","username":"$name","status":2,"playing":true,"gameName":"Tetris","discordRelation":1}"""
        }
        play(remotePlay = false, friendUpdates = false)
        rule.runOnUiThread { container.discordAccount.onFriends(friends("Ada")) }
        rule.waitForIdle()
        rule.onNodeWithText("Ada started playing").assertDoesNotExist()

        runBlocking { container.settingsRepository.setNotifyFriendUpdates(true) }
        until { viewModel.settings.value.notifyFriendUpdates }
        rule.waitForIdle()
        // Ada was already playing when the notices started, so only Bo is new.
        rule.runOnUiThread { container.discordAccount.onFriends(friends("Ada", "Bo")) }
        rule.waitForIdle()
        rule.onNodeWithText("Bo started playing").assertExists()
        rule.onNodeWithText("Ada started playing").assertDoesNotExist()
    }
}
