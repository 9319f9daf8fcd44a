/*
 * Click action for a layout-picker row: with a gamepad and a device callback, that callback gets
 * the gamepad descriptor and item id; if either is null, onSelect gets the id.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.ConnectedGamepad

internal class LayoutPickerItemClick(
    private val selectedDevice: ConnectedGamepad?,
    private val onSelectForDevice: ((String, String) -> Unit)?,
    private val item: Pair<String, String>,
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        selectedDevice?.let { gamepad ->
            onSelectForDevice?.invoke(gamepad.descriptor, item.first)
        } ?: onSelect(item.first)
    }
}
