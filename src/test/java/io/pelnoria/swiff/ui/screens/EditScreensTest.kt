/*
 * Two editor tests share one started container. show marks onboarding accepted, launches
 * MainActivity and puts the editor in place of its content. type scrolls to a field by its label,
 * taps it and replaces its text. saved reads back the stored metadata of the only custom game.
 * Each test then polls the repositories through waitFor until the edit shows up. Native graphics
 * mode is set so the Bitmap built in the cover test holds real pixels and compresses to real PNG
 * bytes.
 */
package io.pelnoria.swiff.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The editors the overlay opens: a custom game's metadata ("customEdit") and a user playlist's
 * cover and texts ("userPlaylistEdit"), saving through the app's models.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Shared by the test body and the models, so the imported game and the created playlist are
     * what the editors load.
     */
    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() {
        // Guarded because the activity exists only once show has run.
        if (::scenario.isInitialized) scenario.close()
    }

    /** Shows [screen] in the app's activity, with the app's model. */
    private fun show(screen: @Composable (MainViewModel) -> Unit) {
        runBlocking { container.settingsRepository.setOnboardingAccepted() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            activity.setContent { screen(model) }
        }
    }

    /**
     * Each poll idles the main looper so the models' main-thread work runs; it gives up after 30
     * seconds.
     */
    private fun waitFor(what: String, done: () -> Boolean) = rule.waitUntil(what, 30_000) { ShadowLooper.idleMainLooper(); done() }

    private fun type(label: String, value: String) {
        // Scrolling first reaches fields further down the form, and the tap gives the field focus
        // before its text is replaced.
        rule.onNodeWithText(label).performScrollTo().performClick()
        // Combining hasText with hasSetTextAction narrows the match to the editable field that
        // bears the label, not a plain text node with the same words.
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    /**
     * single() fails unless exactly one custom game exists; the result is that game's stored
     * metadata, or null.
     */
    private fun saved() = runBlocking { container.gameRepository.customMetadata(container.customGameRepository.observeAll().first().single().id) }

    @Test
    fun aTagTappedAfterAnEarlierSaveKeepsWhatWasTypedSince() {
        val game = runBlocking {
            val movie = File(container.appContext.cacheDir, "Bunny.swf").apply { writeBytes(swfMovie(550, 400, 24)) }
            // getOrThrow makes a failed import fail the test here rather than at a later lookup.
            container.customGameRepository.importSwf(Uri.fromFile(movie)).getOrThrow()
            container.customGameRepository.observeAll().first().single()
        }
        val details = CustomGameDetailsViewModel(game.id, container)
        show { model -> CustomGameEditScreen(details, model, onBack = {}) }

        type("Tag", "Fast")
        rule.onNodeWithContentDescription("Add").performScrollTo().performClick()
        // The first save stores the added tag, recorded as "+Fast".
        waitFor("the added tag") { saved()?.tags == listOf("+Fast") }
        // This title is typed after that save and is not saved on its own.
        type("Title", "Bunny Deluxe")
        // Tapping the tag chip removes it; the save it causes must carry the title typed since the
        // earlier save, not the form as it stood then.
        rule.onNodeWithText("Fast").performScrollTo().performClick()

        waitFor("the tag's removal") { saved()?.tags == emptyList<String>() }
        // The title surviving the tag removal is what the test's name checks.
        assertEquals("Bunny Deluxe", saved()!!.title)
    }

    @Test
    fun aPhotoPickedAsAPlaylistCoverIsSavedSmallEnoughToReadBack() {
        val playlists = container.playlistRepository
        val playlist = runBlocking { playlists.create("Mix", "Ann").getOrThrow() }
        // A camera-sized picture: 1200 px of noise, a PNG of several megabytes.
        val photo = File(container.appContext.cacheDir, "photo.png")
        // Each pixel gets random colour bits with the alpha byte forced to 0xFF. Noise barely
        // compresses: 1200 × 1200 pixels × 4 bytes is about 5.8 MB before PNG encoding.
        val pixels = IntArray(1200 * 1200) { Random.nextInt() or (0xFF shl 24) }
        photo.outputStream().use { Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker answers with that file.
        val picker = object : ActivityResultRegistryOwner {
            // onLaunch starts no activity; it sends the photo's URI straight back for whatever
            // request the editor's launcher registered.
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(photo))
                }
            }
        }
        // Providing the fake owner makes the editor's result launcher register with the registry
        // above instead of the activity's.
        show { model ->
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { PlaylistEditScreen(model, playlist.id, onBack = {}) }
        }

        // The editor is waited for before its image control is tapped.
        waitFor("the editor") { runCatching { rule.onNodeWithContentDescription("Select image").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Select image").performClick()
        rule.onNodeWithText("Save").performClick()

        waitFor("the saved cover") { runBlocking { playlists.userPlaylists.first() }.single().icon.isNotBlank() }
        // Only the prefix is checked: the stored cover is a PNG data URI.
        assertTrue(runBlocking { playlists.userPlaylists.first() }.single().icon.startsWith("data:image/png;base64,"))
    }
}
