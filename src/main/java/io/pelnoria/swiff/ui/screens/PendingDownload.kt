/*
 * Pairs title and body text and an optional confirmLabel with the action to run.
 */
package io.pelnoria.swiff.ui.screens

internal data class PendingDownload(
    val title: String,
    val body: String,
    val confirmLabel: String = "",
    val action: () -> Unit,
)
