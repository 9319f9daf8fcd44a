/*
 * Turns the view model's setLiked into a Boolean callback that passes each value on unchanged.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.GameDetailsViewModel

private class SetLikedAction(
    private val viewModel: GameDetailsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(liked: Boolean) {
        viewModel.setLiked(liked)
    }
}
