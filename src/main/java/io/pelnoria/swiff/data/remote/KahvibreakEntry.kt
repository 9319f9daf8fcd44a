package io.pelnoria.swiff.data.remote

/** A central-directory record of the archive; enough to locate and read the entry. */
data class KahvibreakEntry(
    val name: String,
    val method: Int,
    val compressedSize: Long,
    val size: Long,
    val localHeaderOffset: Long
)
