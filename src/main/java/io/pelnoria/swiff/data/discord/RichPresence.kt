/*
 * Holds fixed values for a Discord rich presence, caps presence text length, and builds app asset
 * image URLs on Discord's CDN.
 */
package io.pelnoria.swiff.data.discord

const val PRESENCE_APPLICATION_ID = 0L

internal val PRESENCE_APP_ICON = assetUrl("1545154393664393278")

// Shortens text to PresenceTextLimit characters, ending it with an ellipsis when cut.
fun presenceText(value: String): String =
    if (value.length <= PresenceTextLimit) value
    else value.take(PresenceTextLimit - 1).trimEnd() + "…"

/**
 * The cap includes the ellipsis: a 200-character value keeps 127 characters plus "…", or fewer if
 * trimEnd drops trailing spaces.
 */
private const val PresenceTextLimit = 128
private const val PRESENCE_APP_NAME = "Swiff"
private const val PRESENCE_BUTTON_LABEL = "Get Swiff"
private const val PRESENCE_BUTTON_URL = "https://github.com/example-user/Swiff"
private const val PRESENCE_CREDIT = "Via Swiff"
private const val PRESENCE_SESSION_STATE = "In a Remote Play session"

/**
 * The URL embeds PRESENCE_APPLICATION_ID, so PRESENCE_APP_ICON follows whatever that id is set to.
 */
private fun assetUrl(id: String): String =
    "https://cdn.discordapp.com/app-assets/$PRESENCE_APPLICATION_ID/$id.png"
