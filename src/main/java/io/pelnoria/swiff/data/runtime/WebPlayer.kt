/*
 * Lists the playback engines with stable ids. fromId falls back to Android WebView for unknown or
 * missing ids, and fromIdOrNull returns null for them.
 */
package io.pelnoria.swiff.data.runtime

/** A rendering engine available for playback. */
enum class WebPlayer(val id: String, val displayName: String) {
    GECKOVIEW("geckoview", "GeckoView"),
    ANDROID_WEBVIEW("webview", "Android WebView"),
    FLASHPOINT_NAVIGATOR("fpnavigator", "Flashpoint Navigator");

    companion object {
        fun fromIdOrNull(id: String?) = entries.firstOrNull { it.id == id }

        fun fromId(id: String) = fromIdOrNull(id) ?: ANDROID_WEBVIEW

        fun selectable() = entries.toList()
    }
}
