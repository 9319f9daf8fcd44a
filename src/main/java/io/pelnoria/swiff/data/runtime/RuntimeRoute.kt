/*
 * Holds the runtime choices for one launch and derives from them whether Wine or the navigator
 * player is needed.
 */
package io.pelnoria.swiff.data.runtime

data class RuntimeRoute(
    val flashRuntime: FlashRuntime,
    val webPlayer: WebPlayer?,
    val requestedWebPlayer: WebPlayer?,
    val availabilityError: String = "",
    val usesUnityPlugin: Boolean = false,
    val ruffleLibrary: Boolean = true,
    val shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
    val usesShockwaveWine: Boolean = false,
) {
    /**
     * Wine is needed for the Flash OG_PLAYER runtime only while ruffleLibrary is true, for the
     * FLASHPOINT_NAVIGATOR web player, or when Shockwave runs under Wine.
     */
    val usesWine: Boolean get() =
        (ruffleLibrary && flashRuntime == FlashRuntime.OG_PLAYER) ||
        webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR ||
        usesShockwaveWine
    val usesNavigator: Boolean get() = webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR
}
