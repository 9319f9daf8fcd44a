/*
 * Carries the copiedToSharedFolder flag plus added and skipped counts, both of which default to
 * zero.
 */
package io.pelnoria.swiff.data.repository

data class CustomGameImportResult(
    val copiedToSharedFolder: Boolean,
    val added: Int = 0,
    val skipped: Int = 0
)
