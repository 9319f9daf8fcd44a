/*
 * One selectable entry; applicationChoice never selects an entry whose enabled is false.
 */
package io.pelnoria.swiff.ui.components

data class ApplicationOption(
    val id: String,
    val label: String,
    val enabled: Boolean = true,
    val badge: String = "",
    val iconRes: Int? = null
)
