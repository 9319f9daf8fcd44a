package io.pelnoria.swiff.ui.settings

import androidx.compose.runtime.Composable
import io.pelnoria.swiff.data.discord.NativePresence
import kotlin.math.roundToInt

// Settings entries for the mouse, the on-screen layout, gamepad input, rich presence,
// Newgrounds and remote play. Each entry reads and writes the global AppSettings and,
// where a per-game override exists, the GameSettingsEntity.

// mouseSensitivity reads/writes AppSettings.mouseSensitivity (and the
// per-game GameSettingsEntity.mouseSensitivity for overrides).
private val mouseSensitivitySetting = cycleEntry(
    isApplicable = { true },
    readGlobal = { it?.mouseSensitivity ?: 1f },
    writeGlobal = { vm, v -> vm.setMouseSensitivity(v) },
    readOverride = { it?.mouseSensitivity },
    writeOverride = { vm, v -> vm.setMouseSensitivity(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// virtualMouseSize reads/writes AppSettings.virtualMouseSize (and the
// per-game GameSettingsEntity.virtualMouseSize for overrides).
private val virtualMouseSizeSetting = cycleEntry(
    isApplicable = { !it.isJ2me },
    readGlobal = { it?.virtualMouseSize ?: 1f },
    writeGlobal = { vm, v -> vm.setVirtualMouseSize(v) },
    readOverride = { it?.virtualMouseSize },
    writeOverride = { vm, v -> vm.setVirtualMouseSize(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// onScreenLayoutOpacity reads/writes AppSettings.onScreenLayoutOpacity (and the
// per-game GameSettingsEntity.onScreenLayoutOpacity for overrides).
private val onScreenLayoutOpacitySetting = cycleEntry(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it?.onScreenLayoutOpacity ?: 0.6f },
    writeGlobal = { vm, v -> vm.setOnScreenLayoutOpacity(v) },
    readOverride = { it?.onScreenLayoutOpacity },
    writeOverride = { vm, v -> vm.setOnScreenLayoutOpacity(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// showOnScreenLayout reads/writes AppSettings.showOnScreenLayout (and the
// per-game GameSettingsEntity.showOnScreenLayout for overrides).
private val showOnScreenLayoutSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.showOnScreenLayout },
    writeGlobal = { vm, v -> vm.setShowOnScreenLayout(v) },
    readOverride = { it?.showOnScreenLayout },
    writeOverride = { vm, v -> vm.setShowOnScreenLayout(v) },
    reset = { it.setShowOnScreenLayout(true) },
)
// showOnScreenLayoutWithGamepad reads/writes AppSettings.showOnScreenLayoutWithGamepad (and the
// per-game GameSettingsEntity.showOnScreenLayoutWithGamepad for overrides).
private val showOnScreenLayoutWithGamepadSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.showOnScreenLayoutWithGamepad },
    writeGlobal = { vm, v -> vm.setShowOnScreenLayoutWithGamepad(v) },
    readOverride = { it?.showOnScreenLayoutWithGamepad },
    writeOverride = { vm, v -> vm.setShowOnScreenLayoutWithGamepad(v) },
    reset = { it.setShowOnScreenLayoutWithGamepad(true) },
)
// autoHideOnScreenLayout reads/writes AppSettings.autoHideOnScreenLayout (global only).
private val autoHideOnScreenLayoutSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.autoHideOnScreenLayout },
    writeGlobal = { vm, v -> vm.setAutoHideOnScreenLayout(v) },
    reset = { it.setAutoHideOnScreenLayout(true) },
)
// directGamepadInput reads/writes AppSettings.directGamepadInput (and the
// per-game GameSettingsEntity.directGamepadInput for overrides).
private val directGamepadInputSetting = boolSetting(
    isApplicable = { !it.isJ2me && !it.isScratch },
    isEnabled = { !it.awayFl },
    readGlobal = { it != null && it.directGamepadInput },
    writeGlobal = { vm, v -> vm.setDirectGamepadInput(v) },
    readOverride = { it?.directGamepadInput },
    writeOverride = { vm, v -> vm.setDirectGamepadInput(v) },
    reset = { it.setDirectGamepadInput(false) },
)
// enableDiagonalInputMapping reads/writes AppSettings.enableDiagonalInputMapping (and the
// per-game GameSettingsEntity.enableDiagonalInputMapping for overrides).
private val enableDiagonalInputMappingSetting = boolSetting(
    readGlobal = { it != null && it.enableDiagonalInputMapping },
    writeGlobal = { vm, v -> vm.setEnableDiagonalInputMapping(v) },
    readOverride = { it?.enableDiagonalInputMapping },
    writeOverride = { vm, v -> vm.setEnableDiagonalInputMapping(v) },
    reset = { it.setEnableDiagonalInputMapping(false) },
)
// enableRichPresence reads/writes AppSettings.enableRichPresence (and the
// per-game GameSettingsEntity.enableRichPresence for overrides).
private val enableRichPresenceSetting = boolSetting(
    isApplicable = { NativePresence.available },
    readGlobal = { it == null || it.enableRichPresence },
    writeGlobal = { vm, v -> vm.setEnableRichPresence(v) },
    readOverride = { it?.enableRichPresence },
    writeOverride = { vm, v -> vm.setEnableRichPresence(v) },
    reset = { it.setEnableRichPresence(true) },
)
// notifyFriendUpdates reads/writes AppSettings.notifyFriendUpdates (global only).
private val notifyFriendUpdatesSetting = boolSetting(
    readGlobal = { it == null || it.notifyFriendUpdates },
    writeGlobal = { vm, v -> vm.setNotifyFriendUpdates(v) },
    reset = { it.setNotifyFriendUpdates(true) },
)
// allowRemotePlayJoin reads/writes AppSettings.allowRemotePlayJoin (and the
// per-game GameSettingsEntity.allowRemotePlayJoin for overrides).
private val allowRemotePlayJoinSetting = boolSetting(
    isApplicable = { it.general?.enableRichPresence != false },
    readGlobal = { it == null || it.allowRemotePlayJoin },
    writeGlobal = { vm, v -> vm.setAllowRemotePlayJoin(v) },
    readOverride = { it?.allowRemotePlayJoin },
    writeOverride = { vm, v -> vm.setAllowRemotePlayJoin(v) },
    reset = { it.setAllowRemotePlayJoin(true) },
)
// newgroundsGamesIntegration reads/writes AppSettings.newgroundsGamesIntegration (and the
// per-game GameSettingsEntity.newgroundsGamesIntegration for overrides).
private val newgroundsGamesIntegrationSetting = boolSetting(
    isApplicable = { it.override == null || (it.hasNewgrounds && !it.isJ2me) },
    readGlobal = { it != null && it.newgroundsGamesIntegration },
    writeGlobal = { vm, v -> vm.setNewgroundsGamesIntegration(v) },
    readOverride = { it?.newgroundsGamesIntegration },
    writeOverride = { vm, v -> vm.setNewgroundsGamesIntegration(v) },
    reset = { it.setNewgroundsGamesIntegration(true) },
)
// newgroundsOfficialGamepadLayout reads/writes AppSettings.newgroundsOfficialGamepadLayout (global only).
private val newgroundsOfficialGamepadLayoutSetting = boolSetting(
    readGlobal = { it != null && it.newgroundsOfficialGamepadLayout },
    writeGlobal = { vm, v -> vm.setNewgroundsOfficialGamepadLayout(v) },
    reset = { it.setNewgroundsOfficialGamepadLayout(true) },
)
// newgroundsUpdateGameInformation reads/writes AppSettings.newgroundsUpdateGameInformation (and the
// per-game GameSettingsEntity.useNewgroundsMetadata for overrides).
private val newgroundsUpdateGameInformationSetting = boolSetting(
    readGlobal = { it != null && it.newgroundsUpdateGameInformation },
    writeGlobal = { vm, v -> vm.setNewgroundsUpdateGameInformation(v) },
    readOverride = { it?.useNewgroundsMetadata },
    writeOverride = { vm, v -> vm.setUseNewgroundsMetadata(v) },
    reset = { it.setNewgroundsUpdateGameInformation(true) },
)
// remotePlayEnabled reads/writes AppSettings.remotePlayEnabled (global only).
private val remotePlayEnabledSetting = boolSetting(
    readGlobal = { it != null && it.remotePlayEnabled },
    writeGlobal = { vm, v -> vm.setRemotePlayEnabled(v) },
    reset = { it.setRemotePlayEnabled(false) },
)
// remotePlayJoinMode reads/writes AppSettings.remotePlayJoinMode (global only).
private val remotePlayJoinModeSetting = cycleEntry(
    options = @Composable { _: SettingsState -> remotePlayJoinModeOptions() },
    isApplicable = { it.general?.remotePlayEnabled == true },
    readGlobal = { it?.remotePlayJoinMode ?: "approval" },
    writeGlobal = { vm, v -> vm.setRemotePlayJoinMode(v) },
    reset = { it.setRemotePlayJoinMode("approval") },
    label = @Composable { _: SettingsState, mode: String -> remotePlayJoinModeLabel(mode) },
)
// remotePlayGuestPlayerLimit reads/writes AppSettings.remotePlayGuestPlayerLimit.
private val remotePlayGuestPlayerLimitSetting = cycleEntry(
    options = @Composable { _: SettingsState -> remotePlayGuestLimitOptions() },
    isApplicable = { it.general?.remotePlayEnabled == true },
    readGlobal = { it?.remotePlayGuestPlayerLimit ?: 2 },
    writeGlobal = { vm, v -> vm.setRemotePlayGuestLimit(v) },
    formatGlobal = { it.toString() },
)
