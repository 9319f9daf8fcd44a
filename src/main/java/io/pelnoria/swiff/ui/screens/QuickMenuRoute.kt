package io.pelnoria.swiff.ui.screens

/** Sub-tree the quick-menu panel is currently showing. */
internal enum class QuickMenuRoute { ROOT, MEDALS, ON_SCREEN, GAMEPAD, REMOTE_PLAY, REMOTE_FRIENDS }
