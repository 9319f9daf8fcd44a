package io.pelnoria.swiff

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

    /** A start with onboarding not yet accepted (nothing stored) shows OobeScreen, not the shell. */
    @Test
    fun firstStartShowsOnboarding() {
        start(onboardingAccepted = false)
        rule.onNodeWithText("Find, download and play games from the catalog, or add your own.").assertIsDisplayed()
        rule.onNodeWithText("Get started").assertIsDisplayed()
        rule.onNodeWithText("Library").assertDoesNotExist()
    }
}
