package io.pelnoria.swiff.data.runtime

import java.io.File

/**
 * One installed driver variant and its library file.
 */
data class AdrenotoolsDriver(
    val id: String,
    val name: String,
    val description: String,
    val library: File,
)
