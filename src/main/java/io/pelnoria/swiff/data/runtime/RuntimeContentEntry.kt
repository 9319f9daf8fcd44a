/*
 * Describes one file under a content root. open yields its bytes, and extension turns "Clip.SWF"
 * into "swf".
 */
package io.pelnoria.swiff.data.runtime

import java.io.InputStream

data class RuntimeContentEntry(
    val relativePath: String,
    val name: String,
    val length: Long,
    val lastModified: Long,
    val open: () -> InputStream,
) {
    val extension: String
        get() = name.substringAfterLast('.', "").lowercase()
}
