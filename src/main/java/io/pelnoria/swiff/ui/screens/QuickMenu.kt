package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.player.PlayerCapabilities

/** Quick-menu state and callbacks, passed to the quick-menu panel and the
 *  sub-screens it shows. */
internal class QuickMenu(
    val capabilities: PlayerCapabilities, val isAndroidTv: Boolean,
    val title: String, val creator: String, val volume: Float, val mouseMode: String,
    val showVirtualMouse: Boolean, val showOnScreenLayout: Boolean, val onScreenLayoutAllowed: Boolean, val gamepadLayoutsEnabled: Boolean,
    val hasMedals: Boolean, val medalsFocusRequest: Int,
    val keyboardOpen: Boolean, val keyboardRow: Boolean,
    val remotePlayRow: Boolean, val remotePlayActive: Boolean, val remoteGuest: Boolean, val onScreenLayoutName: String,
    val route: QuickMenuRoute, val onRoute: (QuickMenuRoute) -> Unit, val rootBack: (() -> Unit)?,
    val showClock: Boolean, val clockFormat: String, val showBattery: Boolean, val showBatteryPercentage: Boolean,
    val medals: QuickMenuScreen?,
    val onScreenLayouts: QuickMenuScreen?,
    val gamepadLayouts: QuickMenuScreen?,
    val remotePlay: QuickMenuScreen?,
    val remoteFriends: QuickMenuScreen?,
    val onDismiss: () -> Unit,
    val onVolumeChange: (Float) -> Unit, val onVolumeFocusChange: (Boolean) -> Unit, val onShowMedals: () -> Unit,
    val onMouseToggle: () -> Unit, val onVirtualMouseChange: (Boolean) -> Unit,
    val onOnScreenLayoutChange: (Boolean) -> Unit, val onKeyboardChange: (Boolean) -> Unit,
    val onExit: (ConfirmExitTarget) -> Unit,
)
