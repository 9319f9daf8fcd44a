/*
 * One key's label, identifier and relative width, one unit by default.
 */
package io.pelnoria.swiff.ui.screens

data class KeySpec(val label: String, val id: String, val width: Float = 1f)
