/*
 * A click handler that stores the whole layout entity in actionTarget and replaces any earlier
 * target, so Compose readers of that state recompose.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

/** Sets the action target to [layout]. */
internal class ActionTargetClick(
    private val layout: GamepadLayoutEntity,
    private val actionTarget: MutableState<GamepadLayoutEntity?>,
) : () -> Unit {
    override fun invoke() {
        actionTarget.value = layout
    }
}
