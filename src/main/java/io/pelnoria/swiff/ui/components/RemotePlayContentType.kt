/*
 * Returns the same content type, "remotePlay", for every item index in the remote-play row.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.ui.state.FriendActivity

private class RemotePlayContentType(private val items: List<FriendActivity>) : (Int) -> Any {
    override fun invoke(index: Int) = "remotePlay"
}
