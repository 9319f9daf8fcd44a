/*
 * Adapts the view model's download-notifications setter into a Boolean callback that forwards each
 * value unchanged.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.ui.state.MainViewModel

/** Persists the download-notifications switch. */
internal class DownloadNotificationsSetter(
    private val viewModel: MainViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setDownloadNotifications(enabled)
}
