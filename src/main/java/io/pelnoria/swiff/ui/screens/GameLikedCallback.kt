/*
 * Builds a callback that passes each liked value straight to viewModel.setLiked.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel

internal fun gameLikedCallback(viewModel: CustomGameDetailsViewModel): (Boolean) -> Unit =
    { liked -> viewModel.setLiked(liked) }
