/*
 * Serializable Discord profile whose empty default fields mean a signed-out user.
 */
package io.pelnoria.swiff.data.discord

import kotlinx.serialization.Serializable

@Serializable
data class DiscordProfile(
    val id: String = "",
    val username: String = "",
    val displayName: String = "",
    val avatarUrl: String = "",
) {
    /**
     * A whitespace-only id also counts as signed out.
     */
    val signedIn get() = id.isNotBlank()
}
