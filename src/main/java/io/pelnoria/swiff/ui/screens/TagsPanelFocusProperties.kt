package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Sends focus moving up from a tag chip to [upFocus].
 */
internal class TagsPanelFocusProperties(
    private val upFocus: FocusRequester,
) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        // Only the up direction is overridden; the other directions keep default focus search.
        properties.up = upFocus
    }
}
