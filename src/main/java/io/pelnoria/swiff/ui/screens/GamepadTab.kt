package io.pelnoria.swiff.ui.screens

import kotlin.collections.emptyList

/** Tab grouping gamepad settings categories. */
data class GamepadTab(
    val title: String,
    val categories: List<GamepadCategory>,
    /** Preset targets; empty by default. */
    val presetTargets: List<String> = emptyList(),
    /** Optional glyph identifier; null by default. */
    val glyphId: String? = null,
)
