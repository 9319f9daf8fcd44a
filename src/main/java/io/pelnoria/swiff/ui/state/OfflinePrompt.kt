/*
 * Three kinds of offline prompt: game, Newgrounds or web shortcut.
 */
package io.pelnoria.swiff.ui.state

enum class OfflinePrompt {
    GAME,
    NEWGROUNDS,
    WEB_SHORTCUT
}
