/*
 * Pairs a notice kind with an optional name and avatar, both defaulting empty.
 */
package io.pelnoria.swiff.data.remoteplay

data class RemoteNoticeEvent(
    val notice: RemoteNotice,
    val name: String = "",
    val avatarUrl: String = "",
)
