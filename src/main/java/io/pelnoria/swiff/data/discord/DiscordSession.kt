package io.pelnoria.swiff.data.discord

import kotlinx.serialization.Serializable

/**
 * Persisted Discord session: the refresh token, the cached access token and
 * the access token's expiry.
 */
@Serializable
data class DiscordSession(
    val refresh: String = "",
    val access: String = "",
    val expiresAt: Long = 0L,
)
