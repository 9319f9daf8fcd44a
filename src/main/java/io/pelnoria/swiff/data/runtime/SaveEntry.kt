/*
 * Names one saved file by scope and name, with a modification time.
 */
package io.pelnoria.swiff.data.runtime

internal data class SaveEntry(
    val scope: String,
    val name: String,
    val modifiedAt: Long = 0L,
)
