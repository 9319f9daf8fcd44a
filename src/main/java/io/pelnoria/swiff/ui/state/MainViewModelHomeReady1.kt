/*
 * Is true only when games and playlists have both finished loading.
 */
package io.pelnoria.swiff.ui.state

internal class MainViewModelHomeReady1 {
    operator fun invoke(
        gamesLoaded: Boolean,
        playlistsLoaded: Boolean
    ): Boolean {
        return gamesLoaded && playlistsLoaded
    }
}
