package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.Serializable

/**
 * What a guest is allowed; every permission is granted by default.
 */
@Serializable
data class GuestPermissions(
    val keyboard: Boolean = true,
    val mouse: Boolean = true,
    val video: Boolean = true,
    val audio: Boolean = true,
)
