package io.pelnoria.swiff.ui.state

/** Dual-screen preferences state. */
data class DualScreenOptions(
    val displayId: String = "",
    val showClock: Boolean = true,
    val clockFormat: String = "24",
    val showBattery: Boolean = true,
    val showBatteryPercentage: Boolean = true,
    val dim: Boolean = true,
    val quickMenuOnSecondary: Boolean = false,
    val showQuickMenuButton: Boolean = true,
    val showInputButton: Boolean = true,
)
