/*
 * Serializable medal record; fields other than id and name default to empty strings or zero.
 */
package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.Serializable

@Serializable
data class RemoteMedal(
    val id: String,
    val name: String,
    val description: String = "",
    val iconUrl: String = "",
    val value: Int = 0,
    val difficulty: Int = 0,
)
