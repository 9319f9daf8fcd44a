/*
 * Three screen tests share one started container: each one either drives a screen placed in
 * MainActivity through the compose rule or calls the game repository directly, then polls the
 * repository or the model's state until the expected result shows. show sets the onboarding and
 * startup-tip settings before launching, then puts the screen under test in place of the
 * activity's content and returns the model it was given. waitFor idles the main looper on every
 * poll, so the model's main-thread work keeps running. The companion builds a zip holding a
 * one-game J2ME catalog and starts local web hosts over its folder once before all tests, then
 * stops them and deletes the folder after all tests.
 */
package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import webhosts.LocalWebHosts

/**
 * The catalog's jobs: Settings → Library's Kahvibreak row downloads the J2ME catalog (from the
 * local web hosts), the startup catalog policy drops adult games that are not installed, and
 * Search's grid asks for its next page at its end.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {
    /**
     * The rule is created empty because show launches the activity itself; the rule is only used
     * to find nodes, act on them and wait.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The same container backs the test body and the model that the factory builds in show, so
     * rows written here are what the screens read.
     */
    private val container = startedContainer()
    /**
     * Only tests that call show set this, so close checks isInitialized; the catalog policy test
     * never launches the activity.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        // The settings store outlives this test's app (one per process).
        runBlocking { container.gameRepository.deleteCatalog(CatalogPlatform.J2ME).getOrThrow() }
    }

    /**
     * Only id, title and tags vary between calls; the launch command is built from the id, so
     * every row stays distinct.
     */
    private fun game(id: String, title: String, tags: List<String> = emptyList()) = GameEntity(
        id = id, title = title, alternateTitles = emptyList(), description = "", developer = "Dev",
        publisher = "", series = "", library = "arcade", platform = "Flash", playMode = "Single Player",
        releaseDate = "", tags = tags, source = "", launchCommand = "http://example.org/$id.swf",
        applicationPath = "", logoUrl = "", screenshotUrl = "", dateAdded = "", dateModified = "", activeDataId = null,
    )

    /**
     * Runs the app's clock on until [done]; the main looper's posted work (the model's
     * `withContext(Dispatchers.Main)`) runs too, which the rule's own wait leaves paused.
     */
    private fun waitFor(what: String, done: () -> Boolean) = rule.waitUntil(what, 30_000) { ShadowLooper.idleMainLooper(); done() }

    /** Starts the app past onboarding, then shows [screen] in its activity, with the app's model. */
    private fun show(screen: @Composable (MainViewModel) -> Unit): MainViewModel {
        // Written before the launch, so the activity opens past onboarding with the startup tip
        // question turned off.
        runBlocking {
            container.settingsRepository.setOnboardingAccepted()
            container.settingsRepository.setAskForTipOnStartup(false)
        }
        // Assigned inside onActivity's callback, which ActivityScenario runs before onActivity
        // returns, so it is set by the time show returns it.
        lateinit var model: MainViewModel
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            model = ViewModelProvider(activity, MainViewModelFactory(container))[MainViewModel::class.java]
            // Replaces MainActivity's own content with only the screen under test.
            activity.setContent { screen(model) }
        }
        return model
    }

    @Test
    fun theKahvibreakRowDownloadsTheJ2meCatalog() {
        show { LibrarySettingsScreen(it, onBack = {}, onOpenDataManagement = {}) }

        // The settings list scrolls, so the row is brought into view first; a row that is not
        // composed cannot be found by its text.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Kahvibreak database"))
        rule.onNodeWithText("Kahvibreak database").performClick()
        rule.onNodeWithText("Download").performClick()

        // Polls until the game from the served J2ME.xml (id j2me-1, title Snake) has been stored.
        waitFor("the J2ME catalog") { runBlocking { container.gameRepository.findGame("j2me-1") }?.title == "Snake" }
        // assertExists throws while the text is missing; runCatching turns that into false, so
        // waitUntil keeps polling instead of failing. The count of 1 matches the archive's single
        // Game entry.
        waitFor("the ready row") { runCatching { rule.onNodeWithText("1 games ready").assertExists() }.isSuccess }
        runBlocking { assertEquals(true, container.settingsRepository.settings.first().databaseReady(CatalogPlatform.J2ME)) }
    }

    @Test
    fun theSearchGridsEndAsksForTheNextPage() {
        // More games than one search page (120).
        runBlocking { container.gameRepository.database.gameDao().upsertAll((1..130).map { game("page-$it", "Game %03d".format(it)) }) }
        val model = show { SearchScreen(it, onNavigateToSettings = {}, onNavigateToQueue = {}, onPlay = {}, onTileLongClick = {}) }
        waitFor("the first page") { model.searchCatalog.value.items.size == 120 }

        // Index 119 is the last item of the first 120, the grid's end.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(119)

        // The second page adds the remaining 10: 120 + 10 = 130.
        waitFor("the next page") { model.searchCatalog.value.items.size == 130 }
        assertEquals(true, model.searchCatalog.value.endReached)
    }

    @Test
    fun theCatalogPolicyDropsAdultGamesThatAreNotInstalled() = runBlocking {
        val database = container.gameRepository.database
        // One untagged game, one tagged "Adult", and one tagged "Hentai" that is about to be
        // marked installed.
        database.gameDao().upsertAll(
            listOf(game("kept", "Night Drive"), game("adult", "Night Club", listOf("Racing", "Adult")), game("installed", "Night Bar", listOf("Hentai"))),
        )
        // A download state row for "installed" is what keeps that game through the policy despite
        // its tag.
        database.downloadStateDao().upsert(DownloadStateEntity("installed", "installed", "", 0, 0, 0, ""))

        container.gameRepository.enforceCatalogPolicy()

        // An untagged game stays too (the emptied entries of the adult tag list match no game).
        assertEquals(setOf("installed", "kept"), database.gameDao().gamesByIds(listOf("kept", "adult", "installed")).map { it.id }.toSet())
    }

    companion object {
        private val web = createTempDirectory("swiff-j2me-web").toFile()
        private var hosts: LocalWebHosts? = null

        /** The Kahvibreak archive with a one-game J2ME catalog, served before the app builds its client. */
        @BeforeClass
        @JvmStatic
        fun serveTheKahvibreakArchive() {
            // apply creates the parent folders before the zip stream opens the file.
            val archive = File(web, "bluemaxima.org/kahvibreak/Kahvibreak 1.6.zip").apply { parentFile!!.mkdirs() }
            // use closes the zip, writing out its directory, before the hosts start serving it.
            ZipOutputStream(archive.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("Data/Platforms/J2ME.xml"))
                zip.write(
                    """<LaunchBox><Game><ID>j2me-1</ID><Title>Snake</Title><Genre>Arcade</Genre>
                        <ApplicationPath>Kahvibreak\Kahvibreak.exe</ApplicationPath><CommandLine>snake</CommandLine></Game></LaunchBox>""".toByteArray(),
                )
            }
            hosts = LocalWebHosts.start(web)
        }

        @AfterClass
        @JvmStatic
        fun stopServing() {
            // The hosts are stopped before their folder is deleted; the null check covers a start
            // that never happened.
            hosts?.close()
            web.deleteRecursively()
        }
    }
}
