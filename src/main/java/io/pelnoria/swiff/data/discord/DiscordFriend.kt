package io.pelnoria.swiff.data.discord

import kotlinx.serialization.Serializable

/**
 * Defaults let missing fields decode; an empty record reads as offline and not a friend.
 */
@Serializable
data class DiscordFriend(
    val id: String = "",
    val username: String = "",
    val displayName: String = "",
    val avatarUrl: String = "",
    /** Status 1 and 5 count as offline, anything else as online. */
    val status: Int = DiscordStatusOffline,
    val playing: Boolean = false,
    val gameName: String = "",
    val gameArtwork: String = "",
    val partyId: String = "",
    val partySize: Int = 0,
    val partyMax: Int = 0,
    val discordRelation: Int = DiscordRelationNone,
    val gameRelation: Int = DiscordRelationNone,
) {
    val name: String get() = displayName.ifBlank { username }
    val online: Boolean get() = status != DiscordStatusOffline && status != DiscordStatusInvisible
    /** A relation value of 1 on either side counts as a friend. */
    val friend: Boolean get() = discordRelation == DiscordRelationFriend || gameRelation == DiscordRelationFriend
    /**
     * With partyMax at its default 0 nothing is joinable; size 3 of max 4 is.
     */
    val joinable: Boolean get() = playing && partyId.isNotBlank() && partySize < partyMax
}
