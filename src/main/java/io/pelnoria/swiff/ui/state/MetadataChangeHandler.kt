/*
 * Reacts to a custom-metadata list update by rerunning the search once one has been prepared, then
 * always refreshing the home screen.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity

internal class MetadataChangeHandler(
    private val viewModel: MainViewModel,
) {

    suspend operator fun invoke(list: List<CustomMetadataEntity>) {
        if (viewModel.searchPrepared) viewModel.submitSearch()
        viewModel.refreshHome()
    }
}
