package io.pelnoria.swiff.ui.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.domain.CatalogPlatform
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Settings → Library's folder rows (JOBS B.2 items 12-13): a folder picked in the system's folder
 * picker for a platform's front-end sync is stored and gets a <title>.swiffid file per game of
 * that platform; a folder picked as the games location is stored as such.
 */
@RunWith(RobolectricTestRunner::class)
class LibrarySettingsFoldersTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val container = startedContainer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // The settings store outlives this test's app (one per process): the picked folders,
        // whose provider goes with this test, are cleared for the tests after it.
        runBlocking {
            container.settingsRepository.setGamesLocationUri("")
            container.settingsRepository.clearFrontendSyncUris()
        }
    }

    private fun settings(): AppSettings = runBlocking { container.settingsRepository.settings.first() }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "$what never happened" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Clicks the row titled [title], then answers the folder picker it opened with [folder]. */
    private fun pick(title: String, folder: Uri) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(folder))
        }
    }


    @Test
    fun pickedFoldersAreStoredAndTheFrontendFolderGetsAGameFile() {
        val folders = TestFolderProvider.install(RuntimeEnvironment.getTempDirectory().create("picked-folders").toFile())
        // A device with a system folder picker.
        shadowOf(container.appContext.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.documentsui"; name = "FolderPicker" } },
        )
        runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            container.settingsRepository.setAskForTipOnStartup(false)
            // A Flash game of the library: a custom game imported from an SWF file.
            val swf = File(container.appContext.cacheDir, "Bunny Jump.swf").apply { writeBytes(swfMovie()) }
            container.customGameRepository.importSwf(Uri.fromFile(swf)).getOrThrow()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            activity.setContent { LibrarySettingsScreen(model, onBack = {}, onOpenDataManagement = {}) }
        }

        val flashFolder = TestFolderProvider.treeUri("launcher-flash")
        pick("Front-end sync folder (Flash)", flashFolder)
        // The marker file holds the game's id (it is created empty, then written).
        val gameId = runBlocking { container.customGameRepository.observeAll().first().single().id }
        val marker = File(folders, "launcher-flash/Bunny Jump.swiffid")
        waitFor("the front-end folder's game file") { marker.isFile && marker.readText() == gameId }
        assertEquals(flashFolder.toString(), settings().frontendSyncUri(CatalogPlatform.FLASH))
        waitFor("the result message") { runCatching { rule.onNodeWithText("Saved. Auto sync will run when ROMs change.").assertExists() }.isSuccess }

        val gamesFolder = TestFolderProvider.treeUri("games")
        pick("Games location", gamesFolder)
        waitFor("the stored games location") { settings().gamesLocationUri == gamesFolder.toString() }
        rule.onNodeWithText(gamesFolder.toString()).assertExists()
    }
}
