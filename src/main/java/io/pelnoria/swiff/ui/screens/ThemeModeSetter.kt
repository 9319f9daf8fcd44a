/*
 * Wraps the view model's theme-mode setter as a callback that takes a mode string.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

private class ThemeModeSetter(
    private val model: MainViewModel,
) : (String) -> Unit {
    override fun invoke(mode: String) = model.setThemeMode(mode)
}
