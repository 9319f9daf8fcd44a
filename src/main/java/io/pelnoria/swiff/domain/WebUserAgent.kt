package io.pelnoria.swiff.domain

/**
 * Equality and hashing compare all four fields, as for any data class.
 */
data class WebUserAgent(
    val id: String,
    val label: String,
    val value: String,
    val mobile: Boolean,
)
