/*
 * Wraps the view model's accent-color setter as a callback that takes a color id.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

private class AccentColorSetter(
    private val model: MainViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) = model.setAccentColor(id)
}
