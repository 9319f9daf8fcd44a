/*
 * Holds the state and callbacks for a dual screen's input and quick-menu panels: flags for what is
 * shown or open, the current tab, and optional composable slots.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.Composable

/**
 * Open flags and tab are only read here, and changes go out through the matching on…Change
 * callbacks; data-class equality compares those lambdas by reference.
 */
data class DualScreenControls(
    val input: SecondaryInputTarget,
    val mouseEnabled: Boolean,
    val sensitivity: Float,
    val j2me: Boolean,
    val showQuickMenuButton: Boolean,
    val showInputButton: Boolean,
    val quickMenuOpen: Boolean,
    val inputOpen: Boolean,
    val tab: DualScreenInputTab,
    val onTabChange: (DualScreenInputTab) -> Unit,
    val onQuickMenuOpenChange: (Boolean) -> Unit,
    val onInputOpenChange: (Boolean) -> Unit,
    val quickMenu: @Composable (() -> Unit)?,
    val overlay: @Composable (() -> Unit)?,
)
