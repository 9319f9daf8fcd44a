package io.pelnoria.swiff.data.remoteplay

/** Lifecycle phases of a remote-play session. */
enum class SessionPhase { IDLE, OPENING, WAITING, CONNECTING, ACTIVE, DEGRADED, RECONNECTING, ENDED }
