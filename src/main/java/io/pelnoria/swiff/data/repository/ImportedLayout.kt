/*
 * Holds a layout's type, name and data as plain strings.
 */
package io.pelnoria.swiff.data.repository

data class ImportedLayout(
    val type: String,
    val name: String,
    val data: String,
)
