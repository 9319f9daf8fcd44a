/*
 * Adapts startRemotePlayJoin on the held context into a callback that takes the join url string.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context

import io.pelnoria.swiff.ui.startRemotePlayJoin

internal class RemotePlayJoinFirst(private val context: Context) : (String) -> Unit {
    override fun invoke(url: String) = context.startRemotePlayJoin(url)
}
