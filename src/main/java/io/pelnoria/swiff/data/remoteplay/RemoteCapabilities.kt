package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.Serializable

/** Input capabilities of a remote guest. */
@Serializable
data class RemoteCapabilities(
    val mouse: Boolean = false,
    val pointerIsMouse: Boolean = false,
    val softKeyboard: Boolean = false,
    val numericSoftKeyboard: Boolean = false,
    val gamepadDispatch: Boolean = false,
    val onScreenDispatch: Boolean = false,
)
