/*
 * Title, artwork URL and platform for now-playing; every field defaults to empty.
 */
package io.pelnoria.swiff.ui.state

data class NowPlayingInfo(
    val title: String = "",
    val artworkUrl: String = "",
    val platform: String = ""
)
