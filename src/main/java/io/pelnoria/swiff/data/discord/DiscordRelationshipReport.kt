package io.pelnoria.swiff.data.discord

import kotlinx.serialization.Serializable

/**
 * Missing JSON keys decode to these empty defaults, so partial reports still parse.
 */
@Serializable
private data class DiscordRelationshipReport(
    val sources: String = "",
    val relationships: List<DiscordFriend> = emptyList(),
)
