package io.pelnoria.swiff.data.remoteplay

/** State of one connected guest. */
data class PeerState(
    val id: String,
    val displayName: String,
    val discordName: String = "",
    val avatarUrl: String = "",
    val phase: SessionPhase = SessionPhase.CONNECTING,
    val permissions: GuestPermissions = GuestPermissions(),
    val rttMillis: Long = 0,
    val lossPercent: Double = 0.0,
    val approved: Boolean = false,
)
