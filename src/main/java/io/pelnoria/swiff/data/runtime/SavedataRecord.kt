/*
 * One saved-data entry, holding its identifying strings, raw bytes, a keyed flag, runtime key
 * names and a modification time.
 */
package io.pelnoria.swiff.data.runtime

internal data class SavedataRecord(
    val scope: String,
    val owner: String,
    val declaredRuntime: String,
    val canonical: String,
    val baseName: String,
    val format: String,
    val fileFormat: String,
    val keyed: Boolean,
    val data: ByteArray,
    val runtimeKeys: List<String>,
    val modifiedAt: Long
)
