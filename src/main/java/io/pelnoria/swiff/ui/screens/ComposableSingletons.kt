package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Cast
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material.icons.outlined.Gesture
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import io.pelnoria.swiff.R

/**
 * Holds composable lambdas that capture nothing, so one shared instance of each is reused on every
 * composition instead of a new lambda being allocated.
 */
internal object ComposableSingletons {

    object GamePlayerScreenKt {

        /**
         * Each key must stay unique among these entries, because Compose identifies the lambda's
         * group by it. This Cast icon and the one further down render the same way but keep
         * separate keys. With a null description, accessibility services skip the icon.
         */
        internal val `lambda$1041389669`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1041389669,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Cast,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        /**
         * The tint is read from the theme on each composition, so it follows the active color
         * scheme even though the lambda is shared.
         */
        internal val `lambda$1511438116`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1511438116,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Download,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface
            ) } as @Composable (() -> Unit)

        /**
         * The RowScope receiver is taken only to fit a row-content slot. The label is resolved
         * from resources when it is composed, so it follows the current locale.
         */
        internal val `lambda$-212811571`: @Composable (RowScope.() -> Unit) =
            composableLambdaInstance(
                key = -212811571,
                tracked = false
            ) @Composable { _: RowScope -> Text(stringResource(R.string.retry)) } as @Composable (RowScope.() -> Unit)

        // Row content that renders nothing.
        internal val `lambda$-311721934`: @Composable (RowScope.() -> Unit) =
            composableLambdaInstance(
                key = -311721934,
                tracked = false
            ) @Composable { _: RowScope -> } as @Composable (RowScope.() -> Unit)

        /**
         * This icon has a description because it stands alone as the back control. The
         * auto-mirrored vector flips in right-to-left layouts.
         */
        internal val `lambda$504608773`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 504608773,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back),
            ) } as @Composable (() -> Unit)

        internal val `lambda$1464199619`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1464199619,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.WorkspacePremium,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        internal val `lambda$1458511808`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1458511808,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Gesture,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        internal val `lambda$1771630598`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1771630598,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Gamepad,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        internal val `lambda$1874107591`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1874107591,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Cast,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        internal val `lambda$1976584584`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = 1976584584,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Keyboard,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        /**
         * The auto-mirrored exit arrow flips direction in right-to-left layouts.
         */
        internal val `lambda$-984314203`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -984314203,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.AutoMirrored.Outlined.ExitToApp,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        /**
         * This description is announced by accessibility services, unlike the decorative icons
         * here with null descriptions.
         */
        internal val `lambda$-582237275`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -582237275,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = stringResource(R.string.edit_layout)
            ) } as @Composable (() -> Unit)

        internal val `lambda$-2145299168`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -2145299168,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = stringResource(R.string.create),
            ) } as @Composable (() -> Unit)

        /**
         * The String argument is ignored, so every value shows the same logo. fillMaxSize
         * stretches the logo to whatever bounds the caller's slot gives it.
         */
        internal val `lambda$-866334689`: @Composable ((String) -> Unit) =
            composableLambdaInstance(
                key = -866334689,
                tracked = false
            ) @Composable { _: String -> Icon(
                painter = painterResource(R.drawable.newgrounds_logo),
                contentDescription = stringResource(R.string.newgrounds),
                modifier = Modifier.fillMaxSize()
            ) } as @Composable ((String) -> Unit)
    }
}
