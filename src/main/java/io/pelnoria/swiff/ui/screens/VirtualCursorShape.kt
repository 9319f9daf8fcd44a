/*
 * Lists the shapes a virtual cursor can be drawn in.
 */
package io.pelnoria.swiff.ui.screens

internal enum class VirtualCursorShape {
    Arrow,
    HandButton,
    IBeam,
    Grab,
    Grabbing
}
