/*
 * Renders one button entry of a lazy list by index. It wraps GamepadButtonRowContent in a SettingsPanel
 * and hands all shared focus and state holders straight through.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.ui.ConnectedGamepad
import io.pelnoria.swiff.ui.settings.SettingsPanel

class ButtonItemContent(
    private val items: List<GamepadButton>,
    private val category: GamepadCategory,
    private val tabs: List<GamepadTab>,
    private val currentTab: Int,
    private val listFocusRequester: FocusRequester,
    private val returnFocusRequester: FocusRequester,
    private val bindings: SnapshotStateMap<String, InputAction>,
    private val returnButton: MutableState<String>,
    private val dirty: MutableState<Boolean>,
    private val pickingButton: MutableState<String>,
    private val device: ConnectedGamepad,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index of items, and an out-of-range index throws here.
        val button = items[i]
        with(scope) {
            // The total passed is category.buttons.size, not items.size, so the panel's position
            // is judged against the category's button list.
            SettingsPanel(
                i,
                category.buttons.size,
            ) {
                // The state holders are passed as references, so writes made inside reach the same
                // objects this item was built with.
                GamepadButtonRowContent(
                    button,
                    tabs,
                    currentTab,
                    listFocusRequester,
                    returnFocusRequester,
                    bindings,
                    returnButton,
                    dirty,
                    pickingButton,
                    device,
                )()
            }
        }
    }
}
