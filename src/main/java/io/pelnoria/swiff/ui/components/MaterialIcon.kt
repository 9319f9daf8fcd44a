/*
 * Holds an icon's name and the text string the icon font draws as that icon.
 */
package io.pelnoria.swiff.ui.components

data class MaterialIcon(
    val name: String,
    val glyph: String
)
