/*
 * Turns connectivity callbacks into one online flag held in a shared AtomicBoolean, and queues a
 * popup only on an online-to-offline transition. Availability counts only for a validated network,
 * capability changes set the flag either way, and loss clears it.
 */
package io.pelnoria.swiff.ui.screens

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WifiOff

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.channels.Channel

// Watches network connectivity and raises an in-game notice when a
// validated connection is lost.
internal class PlayerNetworkCallback(
    private val connected: AtomicBoolean,
    private val inGamePopupEvents: Channel<InGamePopup>,
    private val connectionLostTitle: String,
    private val connectionLostBody: String,
    private val manager: ConnectivityManager,
) : ConnectivityManager.NetworkCallback() {
    private fun update(online: Boolean) {
        // getAndSet reads and writes in one atomic step, so a true-then-false sequence yields
        // exactly one popup and false-then-false yields none.
        val wasOnline = connected.getAndSet(online)
        if (wasOnline && !online) {
            // trySend never suspends, since these callbacks are not coroutines; a popup the
            // channel cannot take is dropped.
            inGamePopupEvents.trySend(
                InGamePopup(
                    icon = Icons.Outlined.WifiOff,
                    title = connectionLostTitle,
                    body = connectionLostBody,
                ),
            )
        }
    }

    override fun onAvailable(network: Network) {
        val caps = manager.getNetworkCapabilities(network)
        // An unvalidated network leaves the flag untouched rather than marking the player offline.
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            update(true)
        }
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        update(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }

    override fun onLost(network: Network) {
        update(false)
    }
}
