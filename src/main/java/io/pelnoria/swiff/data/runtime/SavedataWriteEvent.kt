/*
 * Reports a write to a namespace: how many files were written and when.
 */
package io.pelnoria.swiff.data.runtime

data class SavedataWriteEvent(
    val namespace: String,
    val files: Int,
    val timestamp: Long
)
