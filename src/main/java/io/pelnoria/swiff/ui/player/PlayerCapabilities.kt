/*
 * Describes which player features a backend supports as a set of flags. Every flag defaults to
 * false, so a backend enables only the features it names explicitly.
 */
package io.pelnoria.swiff.ui.player

data class PlayerCapabilities(
    val mouse: Boolean = false,
    val pointerIsMouse: Boolean = false,
    val virtualMouse: Boolean = false,
    val onScreenDispatch: Boolean = false,
    val gamepadDispatch: Boolean = false,
    val softKeyboard: Boolean = false,
    val numericSoftKeyboard: Boolean = false,
    val volume: Boolean = false,
    val ruffleOptions: Boolean = false,
    val flashRuntimeChoice: Boolean = false,
    val newgroundsIntegration: Boolean = false,
    val proxy: Boolean = false,
    val savedataBridge: Boolean = false,
    val audioNeedsGesture: Boolean = false,
) {
    companion object {
        /**
         * Preset for the web backend: it turns on twelve of the fourteen flags, leaving
         * pointerIsMouse and numericSoftKeyboard false, so pointer input is not treated as a real
         * mouse and only the plain soft keyboard is offered.
         */
        val Web =
            PlayerCapabilities(
                mouse = true,
                pointerIsMouse = false,
                virtualMouse = true,
                onScreenDispatch = true,
                gamepadDispatch = true,
                softKeyboard = true,
                numericSoftKeyboard = false,
                volume = true,
                ruffleOptions = true,
                flashRuntimeChoice = true,
                newgroundsIntegration = true,
                proxy = true,
                savedataBridge = true,
                audioNeedsGesture = true,
            )
    }
}
