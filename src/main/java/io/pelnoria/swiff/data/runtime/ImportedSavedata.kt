/*
 * Value holder for one imported save's runtime id, data, format, keys and modification time.
 */
package io.pelnoria.swiff.data.runtime

internal data class ImportedSavedata(
    val runtimeId: String,
    val canonical: String,
    val data: ByteArray,
    val format: String,
    val runtimeKeys: ByteArray,
    val modifiedAt: Long,
)
