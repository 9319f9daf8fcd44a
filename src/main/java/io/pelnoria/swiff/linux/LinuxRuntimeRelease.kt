/*
 * Describes one release chosen from the manifest: sha256 is 64 lowercase hex digits, and size is
 * -1 when the manifest omits it.
 */
package io.pelnoria.swiff.linux

data class LinuxRuntimeRelease(
    val version: String,
    val url: String,
    val sha256: String,
    val size: Long,
)
