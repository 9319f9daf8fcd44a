/*
 * Bundles a portal's medals and gamepad layout source with an update timestamp, and can turn the
 * stored layout JSON into layout data.
 */
package io.pelnoria.swiff.data.newgrounds

import io.pelnoria.swiff.data.input.GamepadLayoutData

data class NewgroundsGameInfo(
    val portalId: String,
    val medals: List<NewgroundsMedal>,
    val gamepadLayoutUrl: String,
    val gamepadLayoutJson: String,
    val updatedAt: Long,
) {
    /**
     * Splices the raw JSON into a GamePadMapper call string before parsing, so malformed JSON may
     * yield null rather than a layout.
     */
    fun gamepadLayout(): GamepadLayoutData? = newgroundsOfficialGamepadLayout(
        "NgRuffleTools.GamePadMapper('', $gamepadLayoutJson, 'custom')",
    )
}
