package io.pelnoria.swiff.data.remoteplay

/** Which side of a session this device is. */
enum class SessionRole { HOST, GUEST }
