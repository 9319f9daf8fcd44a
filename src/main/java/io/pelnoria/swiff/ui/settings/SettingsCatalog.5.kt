package io.pelnoria.swiff.ui.settings

import androidx.compose.runtime.Composable
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.state.MainViewModel

// Remote play entries: defaults read from saved settings, update and reset actions,
// enablement checks, and the option lists and labels for their pickers.
internal fun remotePlayGuestLimitOrDefault(s: AppSettings?): String = s?.remotePlayGuestLimit ?: "4"
internal fun updateRemotePlayGuestLimit(m: MainViewModel, v: String) { m.setRemotePlayGuestLimit(v) }
/**
 * Must equal the fallback in remotePlayGuestLimitOrDefault, so a reset shows the same value as a
 * setting that was never saved. The limit is kept as the string "4", not as a number.
 */
internal fun resetRemotePlayGuestLimit(m: MainViewModel) { m.setRemotePlayGuestLimit("4") }
/**
 * Reads as off while general settings are null, so these controls stay disabled until the saved
 * remote play flag is true. The other remote play enablement checks below follow the same rule.
 */
internal fun remotePlayGuestLimitEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

@Composable
internal fun remotePlayFramerateChoices(s: SettingsState) = remotePlayFramerateOptions()
/**
 * With no saved settings the framerate reads as "auto".
 */
internal fun remotePlayMaxFramerateOrDefault(s: AppSettings?): String = s?.remotePlayMaxFramerate ?: "auto"
internal fun updateRemotePlayMaxFramerate(m: MainViewModel, v: String) { m.setRemotePlayMaxFramerate(v) }
/**
 * Matches the "auto" fallback above. Reset and the unsaved default must change together.
 */
internal fun resetRemotePlayMaxFramerate(m: MainViewModel) { m.setRemotePlayMaxFramerate("auto") }
/**
 * Also composable; the label depends only on v, not on the state.
 */
@Composable
internal fun remotePlayFramerateLabelFor(s: SettingsState, v: String) = remotePlayFramerateLabel(v)
internal fun remotePlayMaxFramerateEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Same composable rule as the framerate choices; the state argument does not affect the list.
 */
@Composable
internal fun remotePlayQualityChoices(s: SettingsState) = remotePlayQualityOptions()
/**
 * With no saved settings the quality reads as "balanced".
 */
internal fun remotePlayQualityOrDefault(s: AppSettings?): String = s?.remotePlayQuality ?: "balanced"
internal fun updateRemotePlayQuality(m: MainViewModel, v: String) { m.setRemotePlayQuality(v) }
/**
 * Matches the "balanced" fallback in remotePlayQualityOrDefault. Keep the two literals identical.
 */
internal fun resetRemotePlayQuality(m: MainViewModel) { m.setRemotePlayQuality("balanced") }
@Composable
internal fun remotePlayQualityLabelFor(s: SettingsState, v: String) = remotePlayQualityLabel(v)
internal fun remotePlayQualityEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Null settings read as allowed, so keyboard input is on until a saved value turns it off.
 */
internal fun remotePlayKeyboardAllowed(s: AppSettings?) = s?.remotePlayAllowKeyboard ?: true
internal fun updateRemotePlayKeyboard(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowKeyboard(v) }
/**
 * Keyboard, mouse, video and audio all fall back to true when settings are null, and each reset
 * restores that same true.
 */
internal fun resetRemotePlayKeyboard(m: MainViewModel) { m.setRemotePlayAllowKeyboard(true) }
internal fun remotePlayKeyboardEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayMouseAllowed(s: AppSettings?) = s?.remotePlayAllowMouse ?: true
internal fun updateRemotePlayMouse(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowMouse(v) }
internal fun resetRemotePlayMouse(m: MainViewModel) { m.setRemotePlayAllowMouse(true) }
internal fun remotePlayMouseEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayVideoAllowed(s: AppSettings?) = s?.remotePlayAllowVideo ?: true
internal fun updateRemotePlayVideo(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowVideo(v) }
internal fun resetRemotePlayVideo(m: MainViewModel) { m.setRemotePlayAllowVideo(true) }
internal fun remotePlayVideoEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayAudioAllowed(s: AppSettings?) = s?.remotePlayAllowAudio ?: true
internal fun updateRemotePlayAudio(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowAudio(v) }
internal fun resetRemotePlayAudio(m: MainViewModel) { m.setRemotePlayAllowAudio(true) }

// ── Dual Screen ──
val dualScreenSettingsCategory = SettingsCategory(
    title = "Dual Screen",
    summary = "Route richer content to a secondary screen during play",
    items = listOf(
        SettingsCheckItem(
            title = "Use a secondary screen for richer content",
            helper = "When a secondary display is connected, the HUD stays on your phone and supporting content moves to that screen",
            checked = { s -> s?.dualScreenIntegration ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenIntegration(checked)
            },
            reset = { model -> model.setDualScreenIntegration(true) },
        ),
        SettingsChoiceItem(
            title = "Secondary display",
            helper = "Choose which screen to use. 'Auto' uses the first connected one. Connect it from your device's status bar / display settings, then pick it here",
            options = { _ -> secondaryDisplayOptions() },
            currentValue = { s -> s?.dualScreenDisplay ?: "" },
            label = { _, v -> secondaryDisplayLabel(v) },
            onSelect = { model, v ->
                model.setDualScreenDisplay(v)
            },
            reset = { model -> model.setDualScreenDisplay("") },
        ),
        SettingsCheckItem(
            title = "Clock on the secondary screen",
            helper = "Show the current time on the secondary screen",
            checked = { s -> s?.dualScreenShowClock ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenShowClock(checked)
            },
            reset = { model -> model.setDualScreenShowClock(true) },
        ),
        SettingsChoiceItem(
            title = "Clock format",
            helper = null,
            enabled = { s -> s.general?.dualScreenShowClock ?: true },
            options = { _ -> clockFormatOptions() },
            currentValue = { s -> s?.dualScreenClockFormat ?: "24" },
            label = { _, v -> clockFormatLabel(v) },
            onSelect = { model, v ->
                model.setDualScreenClockFormat(v)
            },
            reset = { model -> model.setDualScreenClockFormat("24") },
        ),
        SettingsCheckItem(
            title = "Battery indicator on the secondary screen",
            helper = "Show the phone's battery in the secondary screen's status strip so your Ally's own indicator can stay hidden",
            checked = { s -> s?.dualScreenShowBattery ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenShowBattery(checked)
            },
            reset = { model -> model.setDualScreenShowBattery(true) },
        ),
        SettingsCheckItem(
            title = "Show battery percentage",
            helper = null,
            enabled = { s -> s.general?.dualScreenShowBattery ?: true },
            checked = { s -> s?.dualScreenShowBatteryPercentage ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenShowBatteryPercentage(checked)
            },
            reset = { model -> model.setDualScreenShowBatteryPercentage(true) },
        ),
        SettingsCheckItem(
            title = "Dim my phone while playing",
            helper = "Screen off when the game starts, back on when it closes — your phone stays immediately usable at the end of the game",
            checked = { s -> s?.dualScreenDim ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenDim(checked)
            },
            reset = { model -> model.setDualScreenDim(true) },
        ),
        SettingsCheckItem(
            title = "Show quick menu on the secondary screen",
            helper = "Only applies when the quick-menu button is hidden from the in-game tabs and the quick menu overlay is disabled in controller settings",
            checked = { s -> s?.dualScreenQuickMenuOnSecondary ?: false },
            onCheckedChange = { model, checked ->
                model.setDualScreenQuickMenuOnSecondary(checked)
            },
            reset = { model -> model.setDualScreenQuickMenuOnSecondary(false) },
        ),
        SettingsCheckItem(
            title = "Show quick-menu button",
            helper = "Hide this to simplify the in-game anchor tabs when the quick menu is already reachable on the secondary screen or via controller combo",
            checked = { s -> s?.dualScreenShowQuickMenuButton ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenShowQuickMenuButton(checked)
            },
            reset = { model -> model.setDualScreenShowQuickMenuButton(true) },
        ),
        SettingsCheckItem(
            title = "Show input-method button",
            helper = "Hide this to simplify the in-game anchor tabs — keyboard input is still available elsewhere",
            checked = { s -> s?.dualScreenShowInputButton ?: true },
            onCheckedChange = { model, checked ->
                model.setDualScreenShowInputButton(checked)
            },
            reset = { model -> model.setDualScreenShowInputButton(true) },
        ),
    ),
)

/**
 * The Dual Screen category is the only entry in this list.
 */
val gameSettingsTabs: List<SettingsCategory> = listOf(dualScreenSettingsCategory)

/**
 * Constant predicate for entries that are enabled in every state.
 */
internal fun settingsAlwaysEnabled(s: SettingsState) = true
/**
 * Constant predicate for entries that are shown in every state.
 */
internal fun settingsAlwaysVisible(s: SettingsState) = true
