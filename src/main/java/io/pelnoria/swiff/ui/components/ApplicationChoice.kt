/*
 * Result of applicationChoice: the option list, selected id, startup prompt flag and
 * missing-preference flag.
 */
package io.pelnoria.swiff.ui.components

data class ApplicationChoice(
    val options: List<ApplicationOption>,
    val selectedId: String,
    val askOnStartup: Boolean,
    val missingSelection: Boolean = false
)
