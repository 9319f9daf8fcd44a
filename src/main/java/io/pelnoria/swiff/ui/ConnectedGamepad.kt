package io.pelnoria.swiff.ui

/** One connected controller: physical device for mapping rows; all virtual device ids for
 *  input and for reading merged hardware key snapshots. [descriptor] is the InputDevice
 *  descriptor. */
data class ConnectedGamepad(
    val descriptor: String,
    val deviceId: Int,
    val deviceIds: Set<Int>,
    val name: String,
    val vendorId: Int,
    val productId: Int,
    val sources: Int,
    val analogTriggers: Boolean,
    val joysticks: Boolean,
    val hatDpad: Boolean,
    val keyCodes: Set<Int>,
    val controllerNumber: Int,
    /** A system remote rather than a gamepad. */
    val tvRemote: Boolean = false,
)
