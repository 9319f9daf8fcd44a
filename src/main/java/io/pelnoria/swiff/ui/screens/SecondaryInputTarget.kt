/*
 * Defines what a receiver of secondary input must handle: committed text, key presses and
 * releases, and pointer moves, scrolls, taps and button presses given as deltas or button values.
 */
package io.pelnoria.swiff.ui.screens

interface SecondaryInputTarget {
    fun secondaryText(text: String)

    fun secondaryKey(
        keyCode: Int,
        down: Boolean,
    )

    fun secondaryMoveCursor(
        dx: Float,
        dy: Float,
    )

    fun secondaryScrollCursor(
        dx: Float,
        dy: Float,
    )

    fun secondaryTapCursor(buttons: Int)

    fun secondaryCursorButton(
        buttons: Int,
        down: Boolean,
    )
}
