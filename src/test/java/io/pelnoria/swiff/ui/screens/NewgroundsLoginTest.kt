/*
 * Drives the Newgrounds settings screen inside MainActivity under Robolectric and checks what its
 * sign-in row opens, depending on the web player held in the settings store. Each test stores
 * onboarding acceptance, turns off the startup tip and picks a web player, then launches the
 * activity and replaces its content with AchievementsSettingsScreen backed by a MainViewModel from
 * the shared container. WebViews are found by walking every window's view tree, so a login shown
 * in any window is seen. The web player setting read at construction is written back after each
 * test because the store is shared by the whole process.
 */
package io.pelnoria.swiff.ui.screens

import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * Settings → Newgrounds (JOBS B.13 item 47) while logged out: the sign-in row opens the login.
 * With the Android WebView web player that is NewgroundsLegacyLoginRuntime, whose WebView loads
 * the Newgrounds login page. The GeckoView login can't run here (GeckoView is a stand-in whose
 * extension install always fails), so only its error path is checked: the failure is shown on
 * the row and the login is closed.
 */
@RunWith(RobolectricTestRunner::class)
class NewgroundsLoginTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Read once when the test instance is built, before a test changes it, so close can restore
     * the value the process had before.
     */
    private val webPlayer = runBlocking { container.settingsRepository.settings.first().webPlayer }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // The settings store outlives this test's app (one per process).
        runBlocking { container.settingsRepository.setWebPlayer(webPlayer) }
    }

    /**
     * Collects WebViews depth-first from the root views of all windows known to
     * WindowManagerGlobal; an empty list means no login WebView is open anywhere.
     */
    private fun webViews(): List<WebView> {
        fun find(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        return WindowManagerGlobal.getInstance().windowViews.flatMap(::find)
    }

    @Test
    fun signInRowOpensTheWebViewLoginOnTheNewgroundsLoginPage() {
        // Gives WebView a current package with a version, so code that asks which WebView is
        // installed finds one before the login runtime is built.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0.6099.43" })
        runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            container.settingsRepository.setAskForTipOnStartup(false)
            container.settingsRepository.setWebPlayer(WebPlayer.ANDROID_WEBVIEW)
        }
        // Guards the starting state: the sign-in row is expected only while no Newgrounds login is
        // stored.
        assertFalse(container.newgroundsRepository.hasLogin())
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            activity.setContent { AchievementsSettingsScreen(model, onBack = {}) }
        }
        rule.waitForIdle()
        // No WebView exists before the click, so the single one found after it can only come from
        // the login.
        assertEquals(emptyList<WebView>(), webViews())

        rule.onNodeWithText("Sign in to Newgrounds").performClick()
        rule.waitForIdle()
        val login = webViews().single()
        // The shadow records the last URL passed to loadUrl, which is the page the login runtime
        // opened.
        assertEquals("https://www.newgrounds.com/login", shadowOf(login).lastLoadedUrl)
    }

    @Test
    fun aGeckoViewLoginThatFailsShowsItsErrorOnTheSignInRow() {
        runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            container.settingsRepository.setAskForTipOnStartup(false)
            container.settingsRepository.setWebPlayer(WebPlayer.GECKOVIEW)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            activity.setContent { AchievementsSettingsScreen(model, onBack = {}) }
        }
        rule.onNodeWithText("Sign in to Newgrounds").performClick()
        rule.onNodeWithText("GeckoView engine is not available").assertExists()
        // A single semantics root means no second composition window stayed open after the
        // failure, so the login was closed.
        assertEquals(1, rule.onAllNodes(isRoot()).fetchSemanticsNodes().size)
    }
}
