/*
 * Six enum constants name the steps, and their ordinals follow declaration order.
 */
package io.pelnoria.swiff.ui.screens

internal enum class OobeStep { WELCOME, PERMISSIONS, DATABASE, NEWGROUNDS, COMMUNITY, FEATURES }
