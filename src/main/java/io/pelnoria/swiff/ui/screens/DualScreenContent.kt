/*
 * Bundles what a dual-screen view needs into one immutable value: now-playing info, display
 * options, and optional controls, color scheme and typography.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography

import io.pelnoria.swiff.ui.state.DualScreenOptions
import io.pelnoria.swiff.ui.state.NowPlayingInfo

/**
 * Every field has a default, so DualScreenContent() gives fresh info and options with the other
 * three null; copy() changes one field at a time.
 */
internal data class DualScreenContent(
    val info: NowPlayingInfo = NowPlayingInfo(),
    val options: DualScreenOptions = DualScreenOptions(),
    val controls: DualScreenControls? = null,
    val colors: ColorScheme? = null,
    val typography: Typography? = null,
)
