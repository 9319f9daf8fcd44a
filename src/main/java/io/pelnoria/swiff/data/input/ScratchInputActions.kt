/*
 * Defines the green-flag app input action, tagged with the scratch flag action string.
 */
package io.pelnoria.swiff.data.input

const val SCRATCH_FLAG_APP_ACTION = "scratch_flag"

val SCRATCH_GREEN_FLAG = InputAction.App(
    "SCRATCH_GREEN_FLAG",
    "Green flag",
    SCRATCH_FLAG_APP_ACTION,
)
