package io.pelnoria.swiff.data.runtime

/**
 * A Flash runtime mode; the id is what settings store. Entries are grouped by [player] and keep
 * the order [FlashPlayer.modes] shows them in.
 */
enum class FlashRuntime(val id: String, val player: FlashPlayer, val modeName: String) {
    RUFFLE("ruffle", FlashPlayer.RUFFLE, "Web"),
    RUFFLE_NATIVE("ruffle-native", FlashPlayer.RUFFLE, "Native"),
    AWAY_FL("awayfl", FlashPlayer.AWAY_FL, "Web"),
    OG_PLAYER("flash-ogplayer", FlashPlayer.FLASH_PLAYER, "Projector"),
    WEB_PLAYER("flash-webplayer", FlashPlayer.FLASH_PLAYER, "Plugin");

    /** The player name with the mode, e.g. "Flash Player · Projector". */
    val displayName: String get() = qualifiedRuntimeName(player.displayName, modeName)

    companion object {
        fun fromIdOrNull(id: String?): FlashRuntime? = entries.firstOrNull { it.id == id }

        /** Unknown or blank ids fall back to RUFFLE. */
        fun fromId(id: String): FlashRuntime = fromIdOrNull(id) ?: RUFFLE
    }
}
