/*
 * Carries a single warning text, which defaults to an empty string.
 */
package io.pelnoria.swiff.data.repository

data class CustomUrlQueueResult(
    val warning: String = "",
)
