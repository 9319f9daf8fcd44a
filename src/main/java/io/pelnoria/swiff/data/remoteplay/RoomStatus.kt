/*
 * Room status flags read from the relay; each defaults to false when missing.
 */
package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.Serializable

@Serializable
data class RoomStatus(val open: Boolean = false, val full: Boolean = false, val approval: Boolean = false)
