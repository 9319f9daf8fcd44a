/*
 * Names five legacy web components as distinct enum constants.
 */
package io.pelnoria.swiff.linux

enum class LegacyWebComponent { NAVIGATOR, FLASH_PLUGIN, FLASH_PLAYERS, UNITY_PLUGIN, SHOCKWAVE_PLAYERS }
