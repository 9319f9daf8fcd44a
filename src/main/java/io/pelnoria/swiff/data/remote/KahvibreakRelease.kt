/*
 * Pairs a release signature string with a Long length.
 */
package io.pelnoria.swiff.data.remote

data class KahvibreakRelease(
    val signature: String,
    val length: Long,
)
