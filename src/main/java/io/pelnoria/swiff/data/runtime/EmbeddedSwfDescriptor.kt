/*
 * Pairs the content entry of a resolved embedded SWF with its logical URL.
 */
package io.pelnoria.swiff.data.runtime

internal data class EmbeddedSwfDescriptor(
    val entry: RuntimeContentEntry,
    val logicalUrl: String,
)
