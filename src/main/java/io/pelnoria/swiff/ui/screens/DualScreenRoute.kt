package io.pelnoria.swiff.ui.screens

/**
 * Screens of the dual-screen flow.
 */
internal enum class DualScreenRoute { HOME, QUICK_MENU, INPUT }
