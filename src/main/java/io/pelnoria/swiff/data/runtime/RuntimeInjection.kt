package io.pelnoria.swiff.data.runtime

import org.json.JSONObject

/** Flash players that may be injected for [webPlayer]. */
internal fun injectableFlashPlayers(webPlayer: WebPlayer): List<FlashPlayer> =
    if (webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR) {
        // Navigator offers only FLASH_PLAYER, so it is always the result for Navigator.
        listOf(FlashPlayer.FLASH_PLAYER)
    } else {
        listOf(FlashPlayer.RUFFLE, FlashPlayer.AWAY_FL)
    }

/** Selects the player injected for a Flash launch: the requested one, else the settings one, else the first injectable. */
internal fun injectedFlashPlayer(
    webPlayer: WebPlayer,
    requestPlayer: FlashPlayer?,
    settingsPlayer: FlashPlayer,
): FlashPlayer {
    val injectable = injectableFlashPlayers(webPlayer)
    // A requested or settings player that is not injectable is ignored. Both lists are non-empty,
    // so first() cannot throw.
    return requestPlayer?.takeIf { it in injectable }
        ?: settingsPlayer.takeIf { it in injectable }
        ?: injectable.first()
}

/**
 * Returns the Shockwave runtime injected for [webPlayer].
 *
 * Navigator uses OG Player; every other runtime uses DirPlayer.
 */
internal fun injectedShockwaveRuntime(webPlayer: WebPlayer): ShockwaveRuntime =
    if (webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR) ShockwaveRuntime.OG_PLAYER else ShockwaveRuntime.DIRPLAYER

/** Maps an injectable Flash player to its asset directory. */
internal fun injectedPlayerAssetPath(player: FlashPlayer): String = when (player) {
    // Every player other than AWAY_FL, FLASH_PLAYER included, maps to "ruffle".
    FlashPlayer.AWAY_FL -> "awayfl"
    else -> "ruffle"
}

/**
 * Builds the JSON runtime config for the bridge, holding the one Flash player and one
 * Shockwave runtime for [webPlayer]. Returns an empty string when nothing is injected.
 */
internal fun injectedRuntimesConfig(
    bridgeVersion: String,
    webPlayer: WebPlayer,
    flash: Boolean,
    shockwave: Boolean,
    requestPlayer: FlashPlayer?,
    settingsPlayer: FlashPlayer,
    requestShockwave: ShockwaveRuntime?,
    quality: String,
    renderer: String,
    resolution: String,
    stretch: Boolean,
): String {
    // A blank bridge version or Navigator means nothing is injected.
    if (bridgeVersion.isBlank() || webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR) return ""
    val flashPath = if (flash) {
        val player = injectedFlashPlayer(webPlayer, requestPlayer, settingsPlayer)
        if (player == FlashPlayer.FLASH_PLAYER) "" else injectedPlayerAssetPath(player)
    } else {
        ""
    }
    val shockwavePath = if (shockwave && (requestShockwave ?: injectedShockwaveRuntime(webPlayer)) == ShockwaveRuntime.DIRPLAYER) {
        "dirplayer"
    } else {
        ""
    }
    // With flash and shockwave both false, no JSON is built and "" is returned.
    if (flashPath.isBlank() && shockwavePath.isBlank()) return ""

    return JSONObject()
        .put("bridge", bridgeVersion)
        .put("flash", flashPath)
        .put("shockwave", shockwavePath)
        .put("quality", quality)
        .put("renderer", renderer)
        .put("resolution", resolution)
        .put("stretch", stretch)
        .toString()
}
