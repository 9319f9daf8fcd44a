/*
 * Wraps rollRandomGames on the held view model as a no-argument click callback.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

internal class RollRandomGamesFirst(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.rollRandomGames()
    }
}
