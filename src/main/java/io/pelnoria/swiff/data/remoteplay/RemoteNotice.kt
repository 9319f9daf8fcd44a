/*
 * Kinds of session notice: host and guest presence, access approval, session capacity, version and
 * rate limits.
 */
package io.pelnoria.swiff.data.remoteplay

enum class RemoteNotice {
    HOST_LEFT,
    HOST_UNRESPONSIVE,
    GUEST_JOINED,
    GUEST_LEFT,
    GUEST_KICKED,
    PERMISSION_DENIED,
    SESSION_FULL,
    APPROVAL_PENDING,
    APPROVAL_DENIED,
    VERSION_MISMATCH,
    RATE_LIMITED,
}
