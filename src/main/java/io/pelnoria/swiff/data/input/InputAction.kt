/*
 * Models an input binding as one of three serializable action kinds, each carrying an id and label
 * plus a kind-specific payload. When serialized polymorphically, the type discriminator uses the
 * SerialName values.
 */
package io.pelnoria.swiff.data.input

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class InputAction {
    abstract val id: String
    abstract val label: String

    @Serializable
    @SerialName("keyboard")
    data class Keyboard(
        override val id: String,
        override val label: String,
        val keyCode: Int,
    ) : InputAction()

    @Serializable
    @SerialName("app")
    data class App(
        override val id: String,
        override val label: String,
        val appAction: String,
    ) : InputAction()

    @Serializable
    @SerialName("mouse")
    data class Mouse(
        override val id: String,
        override val label: String,
        val mouseAction: String,
    ) : InputAction()

    /**
     * The factory returns an App whose id is the given hotkeyId, with an empty label and a fixed
     * appAction string.
     */
    companion object {
        /** An app action that fires the gamepad layout's hotkey with [hotkeyId]. */
        fun GamepadLayoutHotkey(hotkeyId: String): InputAction = App(hotkeyId, "", "gamepad_layout_hotkey")
    }
}
