package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.encodeRuntimeVariants
import io.pelnoria.swiff.domain.runtimeOptionKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The delegate yields one DataStore per process for "settings". Opening a second DataStore on the
 * same file would conflict with it.
 */
val Context.settingsStore by preferencesDataStore(name = "settings")

/**
 * These defaults match the fallbacks the settings flow applies to missing keys.
 */
data class AppSettings(
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val animatedBackground: Boolean = true,
    val backgroundSfx: Boolean = true,
    val gameFramerate: String = GameFramerate.AUTO,
    val saveDataSync: SaveDataSyncSettings = SaveDataSyncSettings(),
    val saveDataSyncSetup: Boolean = false,
    val flashRuntime: FlashRuntime = FlashRuntime.RUFFLE,
    val webPlayer: WebPlayer = WebPlayer.GECKOVIEW,
    val shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
    val flashRuntimeWarningDismissed: Boolean = false,
    val ruffleQuality: String = RuffleQuality.MEDIUM,
    val ruffleRenderer: String = RuffleRenderer.AUTO,
    val customDrives: List<CustomDrive> = emptyList(),
    val devModePassword: String = "",
    val devModeEnabled: Boolean = false,
)

class SettingsRepository(private val context: Context) {
    private val themeKey = stringPreferencesKey("theme")
    private val animatedBackgroundKey = booleanPreferencesKey("animated_background")
    private val backgroundSfxKey = booleanPreferencesKey("background_sfx")
    private val gameFramerateKey = stringPreferencesKey("game_framerate")
    private val saveSyncEnabledKey = booleanPreferencesKey("save_sync_enabled")
    private val saveSyncFolderKey = stringPreferencesKey("save_sync_folder")
    private val saveSyncSetupKey = booleanPreferencesKey("save_sync_setup")
    private val flashRuntimeKey = stringPreferencesKey("flash_runtime")
    private val runtimeVariantsKey = stringPreferencesKey("runtime_variants")
    private val webPlayerKey = stringPreferencesKey("web_player")
    private val shockwaveRuntimeKey = stringPreferencesKey("shockwave_runtime")
    private val flashRuntimeWarningDismissedKey = booleanPreferencesKey("flash_runtime_warning_dismissed")
    private val ruffleQualityKey = stringPreferencesKey("ruffle_quality")
    private val ruffleRendererKey = stringPreferencesKey("ruffle_renderer")
    private val customDrivesKey = stringPreferencesKey("custom_drives")
    private val devModePasswordKey = stringPreferencesKey("dev_mode_password")

    private val devModeEnabledKey = booleanPreferencesKey("dev_mode_enabled")
    // A missing key gives the field's default. An unrecognised runtime or player id also falls
    // back to the default instead of failing.
    val settings: Flow<AppSettings> = context.settingsStore.data.map { prefs ->
        AppSettings(
            theme = ThemeMode.fromId(prefs[themeKey] ?: ThemeMode.SYSTEM.id),
            animatedBackground = prefs[animatedBackgroundKey] ?: true,
            backgroundSfx = prefs[backgroundSfxKey] ?: true,
            gameFramerate = prefs[gameFramerateKey] ?: GameFramerate.AUTO,
            saveDataSync = SaveDataSyncSettings(
                enabled = prefs[saveSyncEnabledKey] ?: false,
                folder = prefs[saveSyncFolderKey] ?: TEBI_SAVE_DEFAULT_FOLDER,
            ),
            saveDataSyncSetup = prefs[saveSyncSetupKey] ?: false,
            flashRuntime = prefs[flashRuntimeKey]?.let { raw ->
                FlashRuntime.entries.firstOrNull { it.id == raw }
            } ?: FlashRuntime.RUFFLE,
            webPlayer = prefs[webPlayerKey]?.let { raw ->
                WebPlayer.entries.firstOrNull { it.id == raw }
            } ?: WebPlayer.GECKOVIEW,
            shockwaveRuntime = prefs[shockwaveRuntimeKey]?.let { raw ->
                ShockwaveRuntime.entries.firstOrNull { it.id == raw }
            } ?: ShockwaveRuntime.DIRPLAYER,
            flashRuntimeWarningDismissed = prefs[flashRuntimeWarningDismissedKey] ?: false,
            ruffleQuality = prefs[ruffleQualityKey] ?: RuffleQuality.MEDIUM,
            ruffleRenderer = prefs[ruffleRendererKey] ?: RuffleRenderer.AUTO,
            customDrives = prefs[customDrivesKey]?.let { blob ->
                try {
                    val arr = JSONArray(blob)
                    buildList {
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // Only the first character of "letter" is used. An entry with an empty
                            // letter is skipped, and the rest are still read.
                            val k = o.getString("letter").firstOrNull() ?: continue
                            add(
                                CustomDrive(
                                    letter = k.uppercaseChar(),
                                    name = o.getString("name"),
                                    uri = o.getString("uri"),
                                ),
                            )
                        }
                    }
                } catch (t: Throwable) {
                    // Cancellation is rethrown so a cancelled collector stops instead of being
                    // handed an empty list. Any other failure, such as malformed JSON or a missing
                    // field, drops every drive, not just the bad entry.
                    if (t is kotlinx.coroutines.CancellationException) throw t
                    emptyList()
                }
            } ?: emptyList(),
            devModePassword = prefs[devModePasswordKey] ?: "",
            devModeEnabled = prefs[devModeEnabledKey] ?: false,
        )
    }

    /** Sets whether Dev mode is currently active. */
    suspend fun setDevModeEnabled(enabled: Boolean) {
        context.settingsStore.edit { it[devModeEnabledKey] = enabled }
    }

    // The framerate is stored as given. The reader only substitutes AUTO when the key is absent.
    suspend fun setGameFramerate(framerate: String) {
        context.settingsStore.edit { it[gameFramerateKey] = framerate }
    }

    suspend fun setCustomDrives(drives: List<CustomDrive>) {
        val arr = JSONArray()
        // Only the first drive for each letter is kept, and drives are stored sorted by letter.
        // For example, [D, C, D] is stored as [C, D].
        drives
            .distinctBy { it.letter }
            .sortedBy { it.letter }
            .forEach { d ->
                arr.put(JSONObject().put("letter", d.letter.toString()).put("name", d.name).put("uri", d.uri))
            }
        // The whole stored list is replaced. An empty input stores "[]", which reads back as no
        // drives.
        context.settingsStore.edit { it[customDrivesKey] = arr.toString() }
    }

    suspend fun setFlashRuntime(runtime: FlashRuntime) {
        context.settingsStore.edit { it[flashRuntimeKey] = runtime.id }
    }

    suspend fun setWebPlayer(player: WebPlayer) {
        context.settingsStore.edit { it[webPlayerKey] = player.id }
    }

    /** Writes the default web player settings into a fresh (empty) settings store. */
    suspend fun seedNewInstallDefaults() {
        // The emptiness check and the seeding writes run in one edit transaction, so no other
        // write can land between them.
        context.settingsStore.edit { prefs ->
            // An empty store is treated as a fresh install.
            if (prefs.asMap().isEmpty()) {
                prefs[webPlayerKey] = WebPlayer.GECKOVIEW.id
                // Four runtime ids each map to their "webPlayer" option key with GeckoView as the
                // value, giving a four-entry map.
                prefs[runtimeVariantsKey] = encodeRuntimeVariants(
                    listOf(
                        FlashRuntime.RUFFLE.id,
                        FlashRuntime.AWAY_FL.id,
                        ShockwaveRuntime.DIRPLAYER.id,
                        "scratch",
                    ).associate { runtimeOptionKey(it, "webPlayer") to WebPlayer.GECKOVIEW.id },
                )
            }
        }
    }

    suspend fun setShockwaveRuntime(runtime: ShockwaveRuntime) {
        context.settingsStore.edit { it[shockwaveRuntimeKey] = runtime.id }
    }

    suspend fun dismissFlashRuntimeWarning() {
        context.settingsStore.edit { it[flashRuntimeWarningDismissedKey] = true }
    }


    suspend fun setRuffleQuality(quality: String) {
        context.settingsStore.edit { it[ruffleQualityKey] = quality }
    }

    suspend fun setRuffleRenderer(renderer: String) {
        context.settingsStore.edit { it[ruffleRendererKey] = renderer }
    }

}
