package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.OnScreenElement
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * One directional-action row of [ElementOptions]. Each item is a pair of the
 * direction and the string resource of its label; the row shows the action bound to
 * that direction, or "none" when there is none.
 */
internal class ElementOptionsItemContent(
    private val items: List<Any?>,
    private val actionCount: Int,
    private val element: OnScreenElement,
    private val onChange: (OnScreenElement) -> Unit,
    private val onAction: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Unchecked cast: each item must be a Pair of a direction String and a label resource Int.
        val (direction, labelRes) = items[index] as Pair<String, Int>
        // Index 0 is drawn as panel position 2 of actionCount.
        SettingsPanel(index = index + 2, count = actionCount) {
            // onClick sets this direction's action to null, and rowClick passes the direction to
            // onAction. Both are remembered on their inputs, so they are rebuilt only when those
            // inputs change.
            OptionRow(
                icon = Icons.Outlined.Keyboard,
                label = stringResource(labelRes),
                value = directionAction(element, direction)?.label
                    ?: stringResource(R.string.none),
                onClick = remember(onChange, element, direction) {
                    { onChange(withDirection(element, direction, null)) }
                },
                rowClick = remember(onAction, direction) {
                    { onAction(direction) }
                },
            )
        }
    }
}
