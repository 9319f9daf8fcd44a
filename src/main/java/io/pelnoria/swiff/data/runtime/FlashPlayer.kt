package io.pelnoria.swiff.data.runtime

/** The user-facing Flash player selector; each player groups its [FlashRuntime] modes. */
enum class FlashPlayer(val id: String, val displayName: String) {
    RUFFLE("ruffle", "Ruffle"),
    AWAY_FL("awayfl", "AwayFL"),
    FLASH_PLAYER("flashplayer", "Flash Player");


    /**
     * Computed on each access, in FlashRuntime declaration order.
     */
    val modes: List<FlashRuntime> get() = FlashRuntime.entries.filter { it.player == this }

    companion object {
        /** Unknown ids fall back to [RUFFLE]. */
        fun fromId(id: String): FlashPlayer = entries.firstOrNull { it.id == id } ?: RUFFLE
    }
}
