package io.pelnoria.swiff.data.repository

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Versioned file format for layouts. */
@Serializable
internal data class LayoutFile(
    val format: String,
    val version: Int,
    val type: String,
    val name: String,
    val data: JsonElement,
)
