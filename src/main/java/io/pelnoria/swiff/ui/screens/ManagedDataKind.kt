/*
 * Lists the ten fixed kinds that tag each ManagedDataItem, from database files to games.
 */
package io.pelnoria.swiff.ui.screens

internal enum class ManagedDataKind {
    FLASHPOINT_DATABASE,
    FLASHPOINT_DATABASE_CHECKPOINT,
    KAHVIBREAK_DATABASE,
    ROOTFS,
    FLASH_PLAYER,
    NAVIGATOR,
    UNITY_PLUGIN,
    SHOCKWAVE_PLAYER,
    GAME,
    CUSTOM_GAME,
}
