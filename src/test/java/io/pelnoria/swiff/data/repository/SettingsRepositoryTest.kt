/*
 * Tests that settings are stored under fixed key names and read back through the settings flow.
 * The test reads the raw DataStore preferences alongside the repository's typed settings. Catalog
 * sync state is stored per platform, and a sync checkpoint is saved and cleared as one value.
 * Values outside their range, or unknown ones, are corrected before they are written.
 */
package io.pelnoria.swiff.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.domain.CatalogPlatform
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
    /**
     * Created per test by startedContainer, but the DataStore behind it is shared by the whole
     * process.
     */
    private val container = startedContainer()
    private val settings = container.settingsRepository

    /**
     * The raw "settings" DataStore, keys as stored. It is one per process (its delegate is private
     * to SettingsRepository.kt), so it is taken from there rather than reopened on the same file.
     */
    @Suppress("UNCHECKED_CAST")
    private fun stored(): Preferences = runBlocking {
        // A top-level extension property is compiled to a static getter on SettingsRepositoryKt
        // that takes the receiver as its parameter, so invoke is called with no instance and with
        // the context.
        val getter = Class.forName("io.pelnoria.swiff.data.repository.SettingsRepositoryKt")
            .getDeclaredMethod("getSettingsStore", android.content.Context::class.java)
            .apply { isAccessible = true }
        (getter.invoke(null, container.appContext) as DataStore<Preferences>).data.first()
    }

    @Test
    fun settingsAreWrittenUnderTheirStoredNamesAndReadBack() = runBlocking {
        settings.setAskForTipOnStartup(false)
        settings.setOnboardingAccepted()
        settings.setThemeMode("dark")

        val raw = stored()
        // Stored key names and the typed settings are checked separately, so a renamed key fails
        // here even if reads still work.
        assertEquals(false, raw[booleanPreferencesKey("ask_tip_on_startup")])
        assertEquals(true, raw[booleanPreferencesKey("onboarding_accepted")])
        assertEquals("dark", raw[stringPreferencesKey("theme_mode")])

        val read = settings.settings.first()
        assertFalse(read.askForTipOnStartup)
        assertTrue(read.onboardingAccepted)
        assertEquals("dark", read.themeMode)
    }

    @Test
    fun catalogSyncStateIsKeptPerPlatform() = runBlocking {
        // Both platforms get a sync time and a ready flag before one of them is cleared.
        settings.setLastDbSync(CatalogPlatform.FLASH, 5_000L)
        settings.markDatabaseReady(CatalogPlatform.FLASH)
        settings.setLastDbSync(CatalogPlatform.HTML5, 7_000L)
        settings.markDatabaseReady(CatalogPlatform.HTML5)
        // Clearing one platform leaves the other's state as it was.
        settings.clearDatabaseState(CatalogPlatform.HTML5)

        val read = settings.settings.first()
        assertEquals(5_000L, read.lastDbSync(CatalogPlatform.FLASH))
        assertTrue(read.databaseReady(CatalogPlatform.FLASH))
        // A cleared platform reads as time 0 and not ready.
        assertEquals(0L, read.lastDbSync(CatalogPlatform.HTML5))
        assertFalse(read.databaseReady(CatalogPlatform.HTML5))
        // The per-platform key is named after the platform, here last_db_sync_flash.
        assertEquals(5_000L, stored()[longPreferencesKey("last_db_sync_flash")])
    }

    @Test
    fun syncCheckpointIsStoredWholeAndCleared() = runBlocking {
        // The checkpoint holds four cursors, a before and after time and a module set; all of them
        // must come back equal.
        val checkpoint = DbSyncCheckpoint(
            cursors = listOf("10000000-0000-0000-0000-000000000000", "50000000-0000-0000-0000-000000000000", "80000000-0000-0000-0000-000000000000", "c0000000-0000-0000-0000-000000000000"),
            before = 9_000L,
            after = 1_000L,
            modules = setOf("Flash", "HTML5"),
        )
        settings.saveDbSyncCheckpoint(checkpoint)
        assertEquals(checkpoint, settings.settings.first().dbSyncCheckpoint)

        settings.clearDbSyncCheckpoint()
        // After clearing, the checkpoint reads as null, not as an empty checkpoint.
        assertNull(settings.settings.first().dbSyncCheckpoint)
    }

    @Test
    fun outOfRangeAndUnknownValuesAreNormalisedBeforeTheyAreStored() = runBlocking {
        // 7 is above the allowed range and is stored as 5.
        settings.setMouseSensitivity(7f)
        // An opacity of 0 is raised to 0.01 rather than stored as fully transparent.
        settings.setOnScreenLayoutOpacity(0f)
        // "grid" is not an accepted layout, so "card" is stored instead.
        settings.setGamesLayout("grid")
        // The same letter twice keeps the first; C is reserved and dropped on read.
        settings.setCustomDrives(
            listOf(CustomDrive('E', "Extra", "content://e"), CustomDrive('D', "Data", "content://d"), CustomDrive('E', "Other", "content://x"), CustomDrive('C', "Sys", "content://c")),
        )

        val raw = stored()
        assertEquals(5f, raw[floatPreferencesKey("mouse_sensitivity")])
        assertEquals(0.01f, raw[floatPreferencesKey("on_screen_layout_opacity")])
        assertEquals("card", raw[stringPreferencesKey("games_layout")])
        val read = settings.settings.first()
        // The kept drives come back sorted by letter, D before E, with E keeping "Extra".
        assertEquals(listOf(CustomDrive('D', "Data", "content://d"), CustomDrive('E', "Extra", "content://e")), read.customDrives)
    }
}
