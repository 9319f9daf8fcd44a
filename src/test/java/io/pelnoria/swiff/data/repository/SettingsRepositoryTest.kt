package io.pelnoria.swiff.data.repository

import android.app.Application
import androidx.datastore.preferences.PreferencesProto
import androidx.test.core.app.ApplicationProvider
import io.pelnoria.swiff.SwiffApplication
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings store as the app builds it: SwiffApplication's AppContainer.settingsRepository. */
@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>() as SwiffApplication
    private val settings = app.container.settingsRepository

    /** What the DataStore wrote to disk: the file the "settings" store keeps, read as stored. */
    private fun storedOnDisk(): Map<String, PreferencesProto.Value> =
        File(app.filesDir, "datastore/settings.preferences_pb").inputStream()
            .use { PreferencesProto.PreferenceMap.parseFrom(it) }.preferencesMap

    @Test
    fun settingsAreWrittenUnderTheirStoredNamesAndReadBack() = runBlocking {
        settings.setAskForTipOnStartup(false)
        settings.setOnboardingAccepted()
        settings.setThemeMode("dark")

        val disk = storedOnDisk()
        assertEquals(false, disk.getValue("ask_tip_on_startup").boolean)
        assertEquals(true, disk.getValue("onboarding_accepted").boolean)
        assertEquals("dark", disk.getValue("theme_mode").string)

        val read = settings.settings.first()
        assertFalse(read.askForTipOnStartup)
        assertTrue(read.onboardingAccepted)
        assertEquals("dark", read.themeMode)
    }

    @Test
    fun catalogSyncStateIsKeptPerPlatform() = runBlocking {
        settings.setLastDbSync(CatalogPlatform.FLASH, 5_000L)
        settings.markDatabaseReady(CatalogPlatform.FLASH)
        settings.setLastDbSync(CatalogPlatform.HTML5, 7_000L)
        settings.markDatabaseReady(CatalogPlatform.HTML5)
        // Clearing one platform leaves the other's state as it was.
        settings.clearDatabaseState(CatalogPlatform.HTML5)

        val read = settings.settings.first()
        assertEquals(5_000L, read.lastDbSync(CatalogPlatform.FLASH))
        assertTrue(read.databaseReady(CatalogPlatform.FLASH))
        assertEquals(0L, read.lastDbSync(CatalogPlatform.HTML5))
        assertFalse(read.databaseReady(CatalogPlatform.HTML5))
        assertEquals(5_000L, storedOnDisk().getValue("last_db_sync_flash").long)
    }

    @Test
    fun syncCheckpointIsStoredWholeAndCleared() = runBlocking {
        val checkpoint = DbSyncCheckpoint(
            cursors = listOf("10000000-0000-0000-0000-000000000000", "50000000-0000-0000-0000-000000000000", "80000000-0000-0000-0000-000000000000", "c0000000-0000-0000-0000-000000000000"),
            before = 9_000L,
            after = 1_000L,
            modules = setOf("Flash", "HTML5"),
        )
        settings.saveDbSyncCheckpoint(checkpoint)
        assertEquals(checkpoint, settings.settings.first().dbSyncCheckpoint)

        settings.clearDbSyncCheckpoint()
        assertNull(settings.settings.first().dbSyncCheckpoint)
    }

    @Test
    fun outOfRangeAndUnknownValuesAreNormalisedBeforeTheyAreStored() = runBlocking {
        settings.setMouseSensitivity(7f)
        settings.setOnScreenLayoutOpacity(0f)
        settings.setGamesLayout("grid")
        // The same letter twice keeps the first; C is reserved and dropped on read.
        settings.setCustomDrives(
            listOf(CustomDrive('E', "Extra", "content://e"), CustomDrive('D', "Data", "content://d"), CustomDrive('E', "Other", "content://x"), CustomDrive('C', "Sys", "content://c")),
        )

        val disk = storedOnDisk()
        assertEquals(5f, disk.getValue("mouse_sensitivity").float)
        assertEquals(0.01f, disk.getValue("on_screen_layout_opacity").float)
        assertEquals("card", disk.getValue("games_layout").string)
        val read = settings.settings.first()
        assertEquals(listOf(CustomDrive('D', "Data", "content://d"), CustomDrive('E', "Extra", "content://e")), read.customDrives)
    }
}
