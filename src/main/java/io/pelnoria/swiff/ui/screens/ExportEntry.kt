/*
 * Holds an id and a title as a private, file-scoped value pair.
 */
package io.pelnoria.swiff.ui.screens

private data class ExportEntry(
    val id: String,
    val title: String,
)
