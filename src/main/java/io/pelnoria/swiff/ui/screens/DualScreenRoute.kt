package io.pelnoria.swiff.ui.screens

/**
 * Screens of the dual-screen flow, visible only in this file.
 */
private enum class DualScreenRoute { HOME, QUICK_MENU, INPUT }
