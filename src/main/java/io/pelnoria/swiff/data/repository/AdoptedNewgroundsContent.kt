/*
 * Immutable value pairing a local path string with a Long byte count.
 */
package io.pelnoria.swiff.data.repository

data class AdoptedNewgroundsContent(
    val localPath: String,
    val bytes: Long
)
