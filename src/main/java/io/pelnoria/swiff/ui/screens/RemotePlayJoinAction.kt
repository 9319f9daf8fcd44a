/*
 * Wraps a context as a String callback that starts a remote play join with the code it receives.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context

import io.pelnoria.swiff.ui.startRemotePlayJoin

private class RemotePlayJoinAction(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(joinCode: String) {
        context.startRemotePlayJoin(joinCode)
    }
}
