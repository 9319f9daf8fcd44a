package io.pelnoria.swiff.data.runtime

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Remembers endpoints that recently failed so requests to them can fail immediately.
 *
 * Host and port — not scheme — determine availability: `http://scoreserver.newgrounds.com` and
 * `https://scoreserver.newgrounds.com` are one dead endpoint.
 */
object UnreachableHosts {

    fun recentlyFailed(host: String, port: Int): Boolean {
        val key = key(host, port)
        val failedAt = failures[key] ?: return false
        // Failures expire 60 s after the last remember. Stale entries are dropped only when looked
        // up.
        if (System.currentTimeMillis() - failedAt < MemoryMillis) return true
        failures.remove(key)
        return false
    }

    fun remember(host: String, port: Int) {
        failures[key(host, port)] = System.currentTimeMillis()
    }

    /**
     * Clears the entry so the next request is not failed early.
     */
    fun forget(host: String, port: Int) {
        failures.remove(key(host, port))
    }

    private fun key(host: String, port: Int) = "${host.lowercase(Locale.ROOT)}:$port"

    private val failures = ConcurrentHashMap<String, Long>()
    const val ConnectTimeoutMillis = 5_000
    private const val MemoryMillis = 60_000L
}
