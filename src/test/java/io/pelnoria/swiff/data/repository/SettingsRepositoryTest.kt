package io.pelnoria.swiff.data.repository

import android.app.Application
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFileSerializer
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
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
    private fun storedOnDisk(): Preferences = runBlocking {
        // The DataStore is one per process; it keeps the file of the first app context it saw.
        val file = File(app.filesDir, "datastore/settings.preferences_pb")
        file.inputStream().use { PreferencesFileSerializer.readFrom(it) }
    }

    @Test
    fun settingsAreWrittenUnderTheirStoredNamesAndReadBack() = runBlocking {
        settings.setAskForTipOnStartup(false)
        settings.setOnboardingAccepted()
        settings.setThemeMode("dark")

        val disk = storedOnDisk()
        assertEquals(false, disk[booleanPreferencesKey("ask_tip_on_startup")])
        assertEquals(true, disk[booleanPreferencesKey("onboarding_accepted")])
        assertEquals("dark", disk[stringPreferencesKey("theme_mode")])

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
        assertEquals(5_000L, storedOnDisk()[androidx.datastore.preferences.core.longPreferencesKey("last_db_sync_flash")])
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
        assertEquals(5f, disk[floatPreferencesKey("mouse_sensitivity")])
        assertEquals(0.01f, disk[floatPreferencesKey("on_screen_layout_opacity")])
        assertEquals("card", disk[stringPreferencesKey("games_layout")])
        val read = settings.settings.first()
        assertEquals(listOf(CustomDrive('D', "Data", "content://d"), CustomDrive('E', "Extra", "content://e")), read.customDrives)
    }
}
