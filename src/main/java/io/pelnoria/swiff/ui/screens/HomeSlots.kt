/*
 * Keeps small pieces of home-screen UI as composable lambda values on a singleton object, so every
 * caller receives the same lambda instance instead of building a new one. Callers pass them as
 * slot content: one belongs inside a lazy list and the others in icon or title positions.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cast
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R

// Shared, non-capturing composable lambdas used by the home screen.
object HomeSlots {

    /**
     * The label comes from a string resource, so screen readers announce the enter-code action
     * even when only the icon shows.
     */
    internal val remotePlayEnterCodeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Cast,
            contentDescription = stringResource(R.string.remote_play_enter_code),
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed straight as a lazy list item's content,
     * giving a fixed 16 dp vertical gap.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(16.dp),
        )
    }

    internal val appLogoTitle: @Composable () -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null description marks the logo as decorative, since the text beside it already
            // names the app.
            Icon(
                painter = painterResource(R.drawable.ic_launcher_monochrome),
                contentDescription = null,
                modifier = Modifier.size(42.dp),
            )
            Text(
                text = stringResource(R.string.swiff_name),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
