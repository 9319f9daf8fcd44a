/*
 * A focus-properties callback that sends a rightward focus move, such as a D-pad right press, to
 * moreFocus.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class MoreFocusRight(private val moreFocus: FocusRequester) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.right = moreFocus
    }
}
