/*
 * Describes one data pack as listed by dataPackOptions, with its id, label, size and installed
 * state.
 */
package io.pelnoria.swiff.domain

data class DataPackOption(
    val id: Int,
    val label: String,
    val size: Long,
    val installed: Boolean,
)
