/*
 * Immutable snapshot of one session, replaced through copies on every change. The derived flags
 * combine role and phase with the listed peers, and a guest's own phase stands in for its link to
 * the host.
 */
package io.pelnoria.swiff.data.remoteplay

/** Estado observable de la sesión. */
data class RemotePlayState(
    val role: SessionRole? = null,
    val phase: SessionPhase = SessionPhase.IDLE,
    val code: String = "",
    val approval: Boolean = false,
    val peers: List<PeerState> = emptyList(),
    val hostPaused: Boolean = false,
    val cursor: ControlMessage.Cursor? = null,
    val partySize: Int = 0,
    val partyMax: Int = 0,
    val hello: ControlMessage.Hello? = null,
    val permissions: GuestPermissions = GuestPermissions(),
    val error: String = "",
    val audioError: String = "",
) {
    /**
     * An ended session keeps its role, so the phase decides this.
     */
    val active: Boolean
        get() = role != null && phase != SessionPhase.IDLE && phase != SessionPhase.ENDED

    /**
     * True when any guest, or the session itself, is degraded.
     */
    val degraded: Boolean
        get() = peers.any { it.phase == SessionPhase.DEGRADED } || phase == SessionPhase.DEGRADED

    /**
     * True when any guest link, or the session itself, is reconnecting.
     */
    val lost: Boolean
        get() = peers.any { it.phase == SessionPhase.RECONNECTING } || phase == SessionPhase.RECONNECTING
}
