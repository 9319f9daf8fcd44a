/*
 * Holds the shared composable lambdas for the settings components: a back-arrow icon, three state
 * icons, three empty lambdas and a reset label. Each one is created once as a property of this
 * object, so every reader gets the same instance. The private setters mean only this object can
 * reassign them.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.pelnoria.swiff.R

object ComposableSingletonsSettingsComponentsKt {
    /**
     * The content description comes from R.string.cd_back, so accessibility services announce the
     * arrow instead of skipping it.
     */
    internal var `lambda$-532913843`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = stringResource(R.string.cd_back),
        )
    }
        private set

    /**
     * This lambda is empty and draws nothing.
     */
    internal var `lambda$-205575255`: @Composable () -> Unit = @Composable {}
        private set

    /**
     * Pairs the Close icon with the "disabled" text.
     */
    internal var `lambda$-373047653`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = stringResource(R.string.disabled),
        )
    }
        private set

    internal var `lambda$1167087584`: @Composable () -> Unit = @Composable {}
        private set

    /**
     * Pairs the Remove icon with the "use general setting" text, as a third state alongside
     * enabled and disabled.
     */
    internal var `lambda$-860096942`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Remove,
            contentDescription = stringResource(R.string.use_general_setting),
        )
    }
        private set

    internal var `lambda$-1036350175`: @Composable () -> Unit = @Composable {}
        private set

    /**
     * Pairs the Check icon with the "enabled" text.
     */
    internal var `lambda$1231432595`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Check,
            contentDescription = stringResource(R.string.enabled),
        )
    }
        private set

    /**
     * The RowScope receiver means this label can only be invoked inside row-scoped content.
     */
    internal var `lambda$-2001279623`: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.reset))
    }
        private set
}
