package io.pelnoria.swiff

import android.content.Context
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.ui.player.PlayerLaunchHarness
import io.pelnoria.swiff.ui.player.findWebView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/**
 * MainActivity as the launcher starts it, under the real manifest: SwiffApplication builds the
 * AppContainer, and the shell (SwiffApp) shows Home with the Home / Library / Search tab bar.
 * Before the activity starts, onboarding is accepted (or, for the first-start test, not) through
 * the settings store the way the app stores it; the startup tip is turned off the same way so no
 * dialog covers the shell.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun start(onboardingAccepted: Boolean = true) {
        runBlocking {
            val settings = container.settingsRepository
            if (onboardingAccepted) {
                settings.setOnboardingAccepted()
            } else {
                // The settings DataStore is one per process (the sandbox outlives a test), so a
                // key another test stored is removed to make this a first start.
                @Suppress("UNCHECKED_CAST")
                val store = Class.forName("io.pelnoria.swiff.data.repository.SettingsRepositoryKt")
                    .getDeclaredMethod("getSettingsStore", Context::class.java)
                    .apply { isAccessible = true }
                    .invoke(null, container.appContext) as DataStore<Preferences>
                store.edit { it.remove(booleanPreferencesKey("onboarding_accepted")) }
            }
            settings.setAskForTipOnStartup(false)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The settings, catalog check and Home load on background threads; the loading screen
        // shows until they arrive.
        val shown = if (onboardingAccepted) hasContentDescription("Settings") else hasText("Get started")
        rule.waitUntil(30_000) { rule.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Settings rows drop taps within 700 ms of uptime 0, where Robolectric's clock starts. */
    private fun openSettings() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNodeWithContentDescription("Settings").performClick()
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    private val notACheckbox = !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)

    /** The search field is a platform EditText inside the Search tab's top bar (an AndroidView). */
    private fun searchFieldShown(): Boolean {
        rule.waitForIdle()
        fun find(view: View): Boolean = when (view) {
            is EditText -> view.isShown && view.hint?.toString() == "Search games"
            is ViewGroup -> (0 until view.childCount).any { find(view.getChildAt(it)) }
            else -> false
        }
        var shown = false
        scenario.onActivity { shown = find(it.window.decorView) }
        return shown
    }

    @Test
    fun launcherStartShowsHomeWithTheTabBar() {
        start()
        // Home: the app title, the top bar's Settings button and, with no catalog yet, the
        // message that asks for a game database.
        rule.onNodeWithText("Swiff").assertIsDisplayed()
        rule.onNodeWithText("Download a game database to start browsing games").assertIsDisplayed()
        rule.onNodeWithContentDescription("Settings").assertIsDisplayed()
        // The tab bar, labelled from Route's titles.
        rule.onNodeWithText("Home").assertIsDisplayed()
        rule.onNodeWithText("Library").assertIsDisplayed()
        rule.onNodeWithText("Search").assertIsDisplayed()
        // Not the onboarding page.
        rule.onNodeWithText("Get started").assertDoesNotExist()
        // Back without touch input (a remote's or a gamepad's) first moves focus to the tab bar;
        // a second Back is left to the system, which leaves the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        scenario.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
    }

    @Test
    fun libraryAndSearchTabsShowTheirScreens() {
        start()
        rule.onNodeWithText("Library").performClick()
        // The library grid holds the built-in "My likes" playlist card (besides the filter chip).
        rule.onNode(hasText("My likes") and notACheckbox).assertIsDisplayed()
        rule.onNodeWithText("Swiff").assertDoesNotExist()
        assertFalse(searchFieldShown())

        rule.onNodeWithText("Search").performClick()
        assertTrue("the Search tab shows its search field", searchFieldShown())
        rule.onNode(hasText("My likes") and notACheckbox).assertDoesNotExist()
        rule.onNodeWithText("Download a game database to start browsing games").assertIsDisplayed()

        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Swiff").assertIsDisplayed()
        assertFalse(searchFieldShown())
    }

    @Test
    fun settingsButtonOpensTheSettingsCategories() {
        start()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("General").assertIsDisplayed()
        rule.onNodeWithText("Updates, databases and behavior").assertIsDisplayed()
        rule.onNodeWithText("Appearance").assertIsDisplayed()
        // Further categories and About sit lower in the list.
        for (title in listOf("Runtimes", "Video", "Input", "About")) {
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
            rule.onNodeWithText(title).assertIsDisplayed()
        }
    }

    /** Developer options (log level, logs folder) open from the Settings list. */
    @Test
    fun developerOptionsOpenFromSettings() {
        start()
        openSettings()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Developer options"))
        rule.onNodeWithText("Developer options").performClick()
        rule.onNodeWithText("Log level").assertIsDisplayed()
    }

    /** On an arm64 device, a Linux runtime install that can't reach its manifest shows the failure, with Retry. */
    @Test
    fun failedRootfsInstallShowsItsFailure() {
        val device = PlayerLaunchHarness().apply { primaryAbi("arm64-v8a") }
        try {
            start()
            openSettings()
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Runtimes"))
            rule.onNodeWithText("Runtimes").performClick()
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Linux runtime"))
            // The row is disabled while the startup check of the runtime manifest runs.
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("Linux runtime") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Linux runtime").performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Retry").assertIsDisplayed()
        } finally {
            device.close()
        }
    }

    /** With a presentation display, playing a game shows the second screen, and a key tapped on its input pad reaches the game. */
    @Test
    fun secondScreenShowsWhilePlayingAndItsInputPadSendsKeys() {
        ShadowDisplayManager.addDisplay("w640dp-h400dp-xhdpi", Display.TYPE_EXTERNAL)
        val harness = PlayerLaunchHarness()
        try {
            runBlocking { harness.importWebViewFlashGame() }
            start()
            rule.onNodeWithText("Library").performClick()
            rule.onNodeWithText("Carrot Dash").performClick()
            rule.onNodeWithText("Play").performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("Input").fetchSemanticsNodes().isNotEmpty() }
            assertTrue(WindowManagerGlobal.getInstance().windowViews.any { it.display.displayId != Display.DEFAULT_DISPLAY })

            rule.onNodeWithContentDescription("Input").performClick()
            rule.onNodeWithText("Numpad").performClick()
            rule.onNodeWithText("7").performClick()
            var script: String? = null
            scenario.onActivity { script = shadowOf(findWebView(it.window.decorView)!!).lastEvaluatedJavascript }
            assertTrue(script, script!!.startsWith("window.swiffDispatchKeyboardEvent?window.swiffDispatchKeyboardEvent('keyup',{key:'7',code:'Numpad7'"))
        } finally {
            harness.close()
        }
    }

    /** A start with onboarding not yet accepted (nothing stored) shows OobeScreen, not the shell. */
    @Test
    fun firstStartShowsOnboarding() {
        start(onboardingAccepted = false)
        rule.onNodeWithText("Find, download and play games from the catalog, or add your own.").assertIsDisplayed()
        rule.onNodeWithText("Get started").assertIsDisplayed()
        rule.onNodeWithText("Library").assertDoesNotExist()
    }
}
