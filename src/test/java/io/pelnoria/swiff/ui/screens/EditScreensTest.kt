package io.pelnoria.swiff.ui.screens

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A custom game's metadata editor (the overlay's "customEdit" route), saving through its details view model. */
@RunWith(RobolectricTestRunner::class)
class CustomGameEditTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    private fun saved() = runBlocking { container.gameRepository.customMetadata(container.customGameRepository.observeAll().first().single().id) }

    private fun waitFor(what: String, done: () -> Boolean) = rule.waitUntil(what, 30_000) { ShadowLooper.idleMainLooper(); done() }

    private fun type(label: String, value: String) {
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    @Test
    fun aTagTappedAfterAnEarlierSaveKeepsWhatWasTypedSince() {
        val game = runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            val movie = File(container.appContext.cacheDir, "Bunny.swf").apply { writeBytes(swfMovie(550, 400, 24)) }
            container.customGameRepository.importSwf(Uri.fromFile(movie)).getOrThrow()
            container.customGameRepository.observeAll().first().single()
        }
        val details = CustomGameDetailsViewModel(game.id, container)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            activity.setContent { CustomGameEditScreen(details, model, onBack = {}) }
        }

        type("Tag", "Fast")
        rule.onNodeWithContentDescription("Add").performScrollTo().performClick()
        waitFor("the added tag") { saved()?.tags == listOf("+Fast") }
        type("Title", "Bunny Deluxe")
        rule.onNodeWithText("Fast").performScrollTo().performClick()

        waitFor("the tag's removal") { saved()?.tags == emptyList<String>() }
        assertEquals("Bunny Deluxe", saved()!!.title)
    }
}
