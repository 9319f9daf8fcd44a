/*
 * Holds one game's id, title and platform, plus a custom flag.
 */
package io.pelnoria.swiff.data.remoteplay

data class LocalGameMatch(
    val gameId: String,
    val custom: Boolean,
    val title: String,
    val platform: String,
)
