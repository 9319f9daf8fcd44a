package io.pelnoria.swiff.ui.player

import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.pelnoria.swiff.data.input.DEFAULT_ON_SCREEN_LAYOUT_ID
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.data.input.OnScreenElement
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.defaultOnScreenLayoutData
import io.pelnoria.swiff.ui.components.MaterialIconFont
import io.pelnoria.swiff.ui.screens.GamePlayerScreen
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * A Flash game imported as a custom game, played through the player screen (GamePlayerScreen) in
 * the WebView player: its on-screen controls, the quick menu's exits and its per-controller
 * gamepad layouts, each reaching the game through the player's input adapter.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerOnScreenControlsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val harness = PlayerLaunchHarness()
    private val viewModels = ViewModelStore()

    @After
    fun tearDown() {
        viewModels.clear()
        harness.close()
    }


    /** Runs the main looper and the compositions (through the rule) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            rule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    private var viewModel: GamePlayerViewModel? = null

    private var backs = 0
    private var closes = 0

    /**
     * Imports the game, starts its player screen and loads the player page. [layout] is the
     * on-screen layout stored and chosen for it, as the app does on a fresh install.
     */
    private fun play(layout: OnScreenLayoutData = defaultOnScreenLayoutData(), mouseMode: String = "direct"): Pair<ComponentActivity, ShadowWebView> {
        val container = harness.container
        val gameId = runBlocking {
            val settings = container.settingsRepository
            settings.setMouseMode(mouseMode)
            settings.setShowOnScreenLayout(true)
            settings.setConfirmExit(true)
            container.onScreenLayoutRepository.save(id = DEFAULT_ON_SCREEN_LAYOUT_ID, name = "Default", layout = layout)
            settings.setDefaultOnScreenLayoutId(DEFAULT_ON_SCREEN_LAYOUT_ID)
            harness.importWebViewFlashGame()
        }
        val viewModel = ViewModelProvider(viewModels, GamePlayerViewModelFactory(gameId, container, custom = true))[GamePlayerViewModel::class.java]
        this.viewModel = viewModel

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { GamePlayerScreen(viewModel, onBack = { backs++ }, onClose = { closes++ }) }

        // The screen prepares the launch and builds the WebView player; the player page then loads.
        until { findWebView(activity.window.decorView) != null }
        val webView = findWebView(activity.window.decorView)!!
        val page = shadowOf(webView)
        until { page.lastLoadedUrl != null }
        rule.runOnUiThread { page.webViewClient.onPageFinished(webView, page.lastLoadedUrl) }
        rule.waitForIdle()
        return activity to page
    }

    /** Back, as the device's back key gives it: it opens and closes the quick menu. */
    private fun back(activity: ComponentActivity) {
        rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** Taps [text] in the quick menu, scrolled to first (its pages scroll on a short screen). */
    private fun click(text: String) {
        rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /** Taps [text] in a dialog. */
    private fun confirm(text: String) {
        rule.onNode(hasText(text) and hasClickAction()).performClick()
        rule.waitForIdle()
    }

    @Test
    fun onScreenElementsDrawTheirIconsAndSendTheirKeys() {
        val pause = OnScreenElement(id = "pause", x = 0.5f, y = 0.1f, icon = "pause", action = InputAction.Keyboard("key_p", "P", KeyEvent.KEYCODE_P))
        val (_, page) = play(defaultOnScreenLayoutData().let { it.copy(elements = it.elements + pause) })

        // An element with an icon shows the icon's glyph in place of its action's name.
        rule.onNodeWithText(MaterialIconFont.glyph(harness.context, "pause")!!).assertExists()
        rule.onNodeWithText("P").assertDoesNotExist()

        // The default layout's "Z" button: held down, the game gets Z's key down; lifted, its key up.
        val button = rule.onNodeWithText("Z")
        button.performTouchInput { down(center) }
        rule.waitForIdle()
        assertEquals(keyEventScript(KeyEvent.KEYCODE_Z, true), page.lastEvaluatedJavascript)
        button.performTouchInput { up() }
        rule.waitForIdle()
        assertEquals(keyEventScript(KeyEvent.KEYCODE_Z, false), page.lastEvaluatedJavascript)
    }

    /** With no mouse mode, two fingers zoom the game, and the cursor's click lands on the content point under it. */
    @Test
    fun aPinchZoomsTheGameAndTheCursorClicksTheZoomedContent() {
        val click = OnScreenElement(id = "click", x = 0.9f, y = 0.9f, label = "Click", action = InputAction.Mouse("mouse_left", "Left", "left"))
        val (activity, page) = play(defaultOnScreenLayoutData().copy(elements = listOf(click)), mouseMode = "none")
        val webView = findWebView(activity.window.decorView)!!
        // Robolectric's WebView measures to nothing; a device's fills its holder, the game's area.
        val holder = webView.parent as View
        val (width, height) = holder.width to holder.height
        rule.runOnUiThread { webView.layout(0, 0, width, height) }

        // Fingers spread about a point in the upper-left quarter.
        rule.onRoot().performTouchInput {
            val focus = Offset(width / 4f, height / 4f)
            pinch(focus - Offset(20f, 0f), focus - Offset(120f, 0f), focus + Offset(20f, 0f), focus + Offset(120f, 0f))
        }
        rule.waitForIdle()
        // The cursor sits at the view's centre, which now shows a point nearer the focus.
        rule.onNodeWithText("Click").performTouchInput { down(center) }
        until { page.lastEvaluatedJavascript.orEmpty().contains("swiffCursor.down") }
        val (x, y) = Regex("""swiffCursor\.down\((\d+),(\d+),""").find(page.lastEvaluatedJavascript)!!.destructured
        assertTrue("clicked at $x,$y in a ${width}x$height view", x.toInt() < width / 2 && y.toInt() < height / 2)
    }

    /** As a touchpad, two fingers dragged down scroll the game up and down, not sideways. */
    @Test
    fun twoFingersOnTheTouchpadScrollTheGameVertically() {
        val (activity, page) = play(defaultOnScreenLayoutData().copy(elements = emptyList()), mouseMode = "touchpad")
        val holder = findWebView(activity.window.decorView)!!.parent as View
        rule.onRoot().performTouchInput {
            val centre = Offset(holder.width / 2f, holder.height / 2f)
            down(0, centre - Offset(40f, 0f))
            down(1, centre + Offset(40f, 0f))
            repeat(4) {
                updatePointerBy(0, Offset(0f, 30f))
                updatePointerBy(1, Offset(0f, 30f))
                move()
            }
            up(0)
            up(1)
        }
        until { page.lastEvaluatedJavascript.orEmpty().contains("swiffCursor.wheel") }
        // The page's wheel takes the vertical delta first.
        val (vertical, horizontal) = Regex("""swiffCursor\.wheel\(-?\d+,-?\d+,(-?\d+),(-?\d+)\)""").find(page.lastEvaluatedJavascript)!!.destructured
        assertEquals(0, horizontal.toInt())
        assertTrue("vertical delta $vertical", vertical.toInt() != 0)
    }

    @Test
    fun theQuickMenuLeavesForTheGamesScreenHomeOrOutOfTheAppEachConfirmed() {
        val (activity, _) = play()

        back(activity)
        click("Exit game")
        assertEquals(0, backs)
        rule.onNodeWithText("Confirm exit").assertExists()
        confirm("Exit game")
        assertEquals(1 to 0, backs to closes)

        back(activity)
        click("Go home")
        confirm("Go home")
        assertEquals(1 to 1, backs to closes)

        back(activity)
        click("Close app")
        assertFalse(activity.isFinishing)
        confirm("Close app")
        assertTrue(activity.isFinishing)
        assertEquals(1 to 1, backs to closes)
    }

    @Test
    fun aControllersOwnLayoutChosenInTheQuickMenuIsTheOneItsButtonsUse() {
        // A controller plugged in: an external gamepad with its own descriptor.
        val builder = Class.forName("android.view.InputDevice\$Builder").getDeclaredConstructor().newInstance()
        fun set(name: String, type: Class<*>, value: Any) { builder.javaClass.getMethod(name, type).invoke(builder, value) }
        set("setId", Int::class.javaPrimitiveType!!, 7)
        set("setName", String::class.java, "Test Pad")
        set("setDescriptor", String::class.java, "test-pad")
        set("setSources", Int::class.javaPrimitiveType!!, InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK)
        set("setExternal", Boolean::class.javaPrimitiveType!!, true)
        set("setControllerNumber", Int::class.javaPrimitiveType!!, 1)
        val device = builder.javaClass.getMethod("build").invoke(builder) as InputDevice
        shadowOf(harness.context.getSystemService(InputManager::class.java)).addInputDevice(device)
        runBlocking {
            harness.container.gamepadLayoutRepository.create(
                "Jump", GamepadLayoutData(bindings = mapOf("button_a" to InputAction.Keyboard("key_space", "Space", KeyEvent.KEYCODE_SPACE))),
            )
        }
        val (activity, page) = play()

        // Quick menu, Gamepad: the controller's chip, then the layout for it.
        back(activity)
        click("Gamepad")
        click("Test Pad")
        click("Jump")
        until { viewModel!!.settings.value.gamepadDeviceLayoutIds["test-pad"] != null }
        back(activity)
        back(activity)

        // The controller's A button now sends the key its own layout binds.
        val time = SystemClock.uptimeMillis()
        val press = KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)
        rule.runOnUiThread { activity.dispatchKeyEvent(press) }
        rule.waitForIdle()
        assertEquals(keyEventScript(KeyEvent.KEYCODE_SPACE, true), page.lastEvaluatedJavascript)
    }
}
