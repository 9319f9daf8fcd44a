/*
 * Builds a bare ComponentActivity and a game-override model for "driver-game" from the shared
 * container, then composes the Vortek settings page with a snackbar launcher and a route callback
 * that record into lists. Tapping the driver action must start a document picker for a result and
 * record no route. The test then writes a zip package, returns it as the picker's result, and
 * polls the main looper until the import reports a message.
 */
package io.pelnoria.swiff.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import io.pelnoria.swiff.data.runtime.AdrenotoolsDrivers
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.ui.LocalSnackbarLauncher
import io.pelnoria.swiff.ui.settings.SETTINGS_VORTEK_FLASH
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModelFactory
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A game's own player settings pages (gameRuntimePlayer/{gameId}/{route}): the Vortek page's
 * Adrenotools driver action opens the document picker, as the global page does, and the picked
 * driver package is imported with its result shown.
 */
@RunWith(RobolectricTestRunner::class)
class GamePlayerRuntimeSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()

    @Test
    fun theGamesAdrenotoolsActionOpensThePickerAndShowsTheImport() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity, GameOverrideSettingsViewModelFactory("driver-game", container))[GameOverrideSettingsViewModel::class.java]
        val routes = mutableListOf<String>()
        val messages = mutableListOf<String>()
        activity.setContent {
            // Messages go into a list so the import's result text can be compared exactly.
            CompositionLocalProvider(LocalSnackbarLauncher provides { messages += it }) {
                GamePlayerRuntimeSettingsScreen(viewModel, SETTINGS_VORTEK_FLASH, onBack = {}, onRoute = { routes += it })
            }
        }

        rule.onNodeWithContentDescription("Adrenotools driver settings").performClick()
        rule.waitForIdle()
        // An empty list shows the action navigated nowhere.
        assertEquals(emptyList<String>(), routes)
        // The intent the screen launched for a result; if none was started, reading its intent
        // fails here.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)

        // An Adrenotools package: its manifest and the library it names.
        val driver = File(activity.cacheDir, "turnip.zip")
        ZipOutputStream(driver.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("meta.json"))
            // The manifest names the package and its library; libraryName matches the next entry's
            // name.
            zip.write("""{"name":"Turnip Test","libraryName":"libvulkan_freedreno.so"}""".toByteArray())
            zip.putNextEntry(ZipEntry("libvulkan_freedreno.so"))
            // Sixteen zero bytes stand in the library's place in the archive.
            zip.write(ByteArray(16))
        }
        // Delivers RESULT_OK with the zip's file URI to the launcher that started the picker.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(driver)))
        // The import finishes outside the rule's wait, so the loop idles the main looper until the
        // first message or 30 seconds, then lets the assertions report.
        val deadline = System.currentTimeMillis() + 30_000
        while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("Turnip Test was imported"), messages)
        // The driver list is read after the message, so the import has finished updating it.
        assertEquals(listOf("Turnip Test"), AdrenotoolsDrivers.installed.value.map { it.name })
    }
}
