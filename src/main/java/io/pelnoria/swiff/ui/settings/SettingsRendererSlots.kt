/*
 * Holds two reusable composable slots for the settings renderer: a vertical spacer shaped as a
 * lazy list item, and the beta badge. The private setters stop outside code from reassigning them.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.ui.remoteplay.BetaBadge

object SettingsRendererSlots {
    /**
     * The LazyItemScope receiver lets this be passed directly as lazy list item content.
     */
    internal var spacerItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.Companion.height(4.dp))
    }
        private set

    internal var betaBadge: @Composable () -> Unit = @Composable { BetaBadge() }
        private set
}
