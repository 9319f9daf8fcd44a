/*
 * Eleven kinds of downloadable item; a DownloadQueueItem uses GAME when no kind is given.
 */
package io.pelnoria.swiff.data.repository

enum class DownloadItemKind {
    GAME,
    CUSTOM_GAME,
    FLASHPOINT_DATABASE,
    KAHVIBREAK_DATABASE,
    ROOTFS,
    NAVIGATOR,
    FLASH_PLUGIN,
    UNITY_PLUGIN,
    WINDOWS_PLAYER,
    SHOCKWAVE_PLAYER,
    GAME_DATA
}
