/*
 * Turns a key function of index and friend activity into a key lookup by index alone, reading the
 * activity from items.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.ui.state.FriendActivity

private class RemotePlayItemKey(
    private val key: (Int, FriendActivity) -> Any,
    private val items: List<FriendActivity>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
