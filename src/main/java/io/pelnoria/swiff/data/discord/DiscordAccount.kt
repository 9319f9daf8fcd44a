package io.pelnoria.swiff.data.discord

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal const val TAG = "Discord"

/** Discord presence statuses, by the SDK's numbers. */
const val DiscordStatusOnline = 0
/**
 * Also the default status for a friend whose report leaves the field out.
 */
const val DiscordStatusOffline = 1

/**
 * These numbers are matched against what the SDK sends, so they keep its gaps and must not be
 * renumbered.
 */
const val DiscordStatusIdle = 3
const val DiscordStatusDnd = 4

const val DiscordStatusInvisible = 5

const val DiscordStatusStreaming = 6

/** A relationship that counts as a friend. */
const val DiscordRelationFriend = 1
const val DiscordRelationNone = 0

/** The connection states the SDK reports back. */
internal const val StatusDisconnected = 0
/**
 * Only these two states are acted on: Ready clears busy, and Disconnected can reset the profile.
 */
internal const val StatusReady = 3

/**
 * A missing list stays null, so it can be told apart from an empty one.
 */
@Serializable
data class DiscordRelationshipReport(
    val status: String = "",
    val relationships: List<DiscordFriend>? = null,
)

/** Decodes leniently: unknown keys are dropped, missing ones default. */
internal val discordJson: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
