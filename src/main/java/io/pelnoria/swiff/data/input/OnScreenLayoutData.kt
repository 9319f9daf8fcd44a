/*
 * Serializable on-screen layout: elements plus a string-keyed media map, both defaulting empty.
 */
package io.pelnoria.swiff.data.input

import kotlinx.serialization.Serializable

@Serializable
data class OnScreenLayoutData(
    val elements: List<OnScreenElement> = emptyList(),
    val media: Map<String, String> = emptyMap(),
)
