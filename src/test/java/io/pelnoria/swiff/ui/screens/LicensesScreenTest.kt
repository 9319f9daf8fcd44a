package io.pelnoria.swiff.ui.screens

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.startedContainer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The licences page (JOBS B.19 item 59) lists the components from assets/licenses/ and opens their texts. */
@RunWith(RobolectricTestRunner::class)
class LicensesScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    @Test
    fun licencesAreListedAndARowOpensItsText() {
        runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            container.settingsRepository.setAskForTipOnStartup(false)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.setContent { LicensesScreen(onBack = {}) } }

        rule.onNodeWithText("AndroidX").assertExists()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("OkHttp"))
        // SettingsNavItem drops taps that come within 700 ms of the last one, counted from an
        // uptime of 0, and Robolectric's clock starts near 0: move it past that first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNodeWithText("OkHttp").performClick()
        rule.onNodeWithText("com.squareup.okhttp3:okhttp-jvm", substring = true).assertExists()
        rule.onNodeWithText("Apache License", substring = true).assertExists()
    }
}
