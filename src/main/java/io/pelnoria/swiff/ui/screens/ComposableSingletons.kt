/*
 * Holds ready-made composable lambdas for icons, button labels and other slot content. Each is
 * built once with composableLambdaInstance, a fixed integer key and tracking turned off. Screens
 * can therefore pass the same instance on every recomposition instead of creating a new lambda
 * each time. The values sit in a nested object named for the game player screen and a top-level
 * object for setup screens. No value depends on another. Theme colors and string or drawable
 * resources are read only when a lambda is invoked inside a composition.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Web
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R

/**
 * As a Kotlin object, its state is created once per process, and the instance is shared by every
 * caller.
 */
internal object ComposableSingletons {

    /**
     * This nested object has its own class initializer, so its lambdas are all built together the
     * first time one of its fields is read, independently of the outer object.
     */
    object GamePlayerScreenKt {

        /**
         * With tracked false, the runtime records no recompose scopes for this lambda. That fits a
         * block that captures no variables and is never reassigned. A null contentDescription
         * makes the icon decorative, so accessibility services skip it and any enclosing control
         * must supply its own label.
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
         * The tint reads MaterialTheme.colorScheme.onSurface at composition time. The color
         * therefore follows whatever theme wraps the caller, instead of the LocalContentColor
         * default that Icon would otherwise use.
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
         * It is typed as a RowScope extension so it fits a Material3 button content slot. The
         * receiver is ignored, and only the localized retry label is drawn.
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
         * This is one of four lambdas in this object that give the icon a localized description,
         * so screen readers announce it; the rest pass null.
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

        /**
         * It draws the same Cast icon as lambda$1041389669, but it is a separate instance with a
         * different key, so the two are not identical by reference.
         */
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

        internal val `lambda$-984314203`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -984314203,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.AutoMirrored.Outlined.ExitToApp,
                contentDescription = null
            ) } as @Composable (() -> Unit)

        /**
         * The description comes from R.string.edit_layout, so an icon-only control built on it is
         * still announced.
         */
        internal val `lambda$-582237275`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -582237275,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = stringResource(R.string.edit_layout)
            ) } as @Composable (() -> Unit)

        /**
         * The described Add icon lets the control stay announced without visible text.
         */
        internal val `lambda$-2145299168`: @Composable (() -> Unit) =
            composableLambdaInstance(
                key = -2145299168,
                tracked = false
            ) @Composable { Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = stringResource(R.string.create),
            ) } as @Composable (() -> Unit)

        /**
         * The String parameter is accepted and ignored. painterResource loads the logo drawable,
         * and fillMaxSize stretches it to whatever bounds the caller provides. The label comes
         * from a string resource.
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

// Stateless composable lambdas shared by the setup screens.
internal object `ComposableSingletons$SetupScreensKt` {
    /**
     * Icons.Default resolves to the Filled set, and the null description marks this icon as
     * decorative.
     */
    val `lambda$-1953812019`: @Composable () -> Unit =
        composableLambdaInstance(
            -1953812019,
            false
        ) @Composable {
            Icon(Icons.Default.Info, null)
        } as @Composable () -> Unit

    val `lambda$-156220625`: @Composable () -> Unit =
        composableLambdaInstance(
            -156220625,
            false
        ) @Composable {
            // The Box takes all the space offered and centers its child. The 42dp arrow therefore
            // stays in the middle however large the parent slot is, and R.string.next describes it
            // to screen readers.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.next), Modifier.size(42.dp))
            }
        } as @Composable () -> Unit

    /**
     * The string named cd_back is used here as visible button text rather than as an icon
     * description.
     */
    val `lambda$-1383202339`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -1383202339,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.cd_back))
        } as @Composable (RowScope.() -> Unit)

    /**
     * A decorative filled Notifications icon, with no description.
     */
    val `lambda$-1611196282`: @Composable () -> Unit =
        composableLambdaInstance(
            -1611196282,
            false
        ) @Composable {
            Icon(Icons.Default.Notifications, null)
        } as @Composable () -> Unit

    /**
     * Cancel label for a button slot; the RowScope receiver is unused.
     */
    val `lambda$-1168817793`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -1168817793,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.cancel))
        } as @Composable (RowScope.() -> Unit)

    /**
     * It lays out an icon followed by a label, in row order, inside the button's RowScope.
     */
    val `lambda$1473163775`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1473163775,
            false
        ) @Composable { it: RowScope ->
            Icon(Icons.Default.Download, null)
            // The fixed 8dp gap keeps the download icon from touching its label.
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.oobe_download_database))
        } as @Composable (RowScope.() -> Unit)

    /**
     * It centers the overflow icon in the full slot. Unlike most icons in this object, it has a
     * localized description, because it is likely the only content of its control.
     */
    val `lambda$-693976294`: @Composable () -> Unit =
        composableLambdaInstance(
            -693976294,
            false
        ) @Composable {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.MoreVert, stringResource(R.string.more_options))
            }
        } as @Composable () -> Unit

    /**
     * This is one of two lambdas in this object that draw a drawable rather than a vector icon.
     */
    val `lambda$1175626809`: @Composable () -> Unit =
        composableLambdaInstance(
            1175626809,
            false
        ) @Composable {
            // An Icon given a painter sizes itself from the painter's intrinsic size when it has
            // one. Fixing it at 24dp makes it match the default vector icon size.
            Icon(painterResource(R.drawable.newgrounds_logo), null, Modifier.size(24.dp))
        } as @Composable () -> Unit

    /**
     * A decorative outlined Explore icon.
     */
    val `lambda$2088819294`: @Composable () -> Unit =
        composableLambdaInstance(
            2088819294,
            false
        ) @Composable {
            Icon(Icons.Outlined.Explore, null)
        } as @Composable () -> Unit

    /**
     * A decorative outlined Web icon.
     */
    val `lambda$278915709`: @Composable () -> Unit =
        composableLambdaInstance(
            278915709,
            false
        ) @Composable {
            Icon(Icons.Outlined.Web, null)
        } as @Composable () -> Unit

    /**
     * A decorative outlined Cast icon, separate from the Cast instances in the game player object.
     */
    val `lambda$-1530987876`: @Composable () -> Unit =
        composableLambdaInstance(
            -1530987876,
            false
        ) @Composable {
            Icon(Icons.Outlined.Cast, null)
        } as @Composable () -> Unit

    /**
     * A second drawable-based icon, pinned to 24dp for the same reason as the logo above.
     */
    val `lambda$954075835`: @Composable () -> Unit =
        composableLambdaInstance(
            954075835,
            false
        ) @Composable {
            Icon(painterResource(R.drawable.discord), null, Modifier.size(24.dp))
        } as @Composable () -> Unit

    /**
     * A decorative outlined SportsEsports icon.
     */
    val `lambda$-855827750`: @Composable () -> Unit =
        composableLambdaInstance(
            -855827750,
            false
        ) @Composable {
            Icon(Icons.Outlined.SportsEsports, null)
        } as @Composable () -> Unit

    /**
     * The text comes first and the icon trails it, so the arrow appears after the label in
     * left-to-right layouts.
     */
    val `lambda$1347129282`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1347129282,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.oobe_get_started))
            // ButtonDefaults.IconSpacing is the Material3 gap between button text and an adjacent
            // icon, which keeps this button's spacing consistent with the theme's defaults.
            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
            Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
        } as @Composable (RowScope.() -> Unit)

    /**
     * Skip label for a text-only button slot.
     */
    val `lambda$1469124022`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1469124022,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.skip))
        } as @Composable (RowScope.() -> Unit)

    /**
     * This has the same trailing-icon layout as lambda$1347129282, with the notifications label
     * and icon.
     */
    val `lambda$-378519581`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -378519581,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.oobe_notifications_allow))
            // The same themed icon spacing as the get-started button.
            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
            Icon(Icons.Default.Notifications, null)
        } as @Composable (RowScope.() -> Unit)

    /**
     * Its content matches lambda$-693976294, but it is a distinct instance with its own key.
     */
    val `lambda$271106770`: @Composable () -> Unit =
        composableLambdaInstance(
            271106770,
            false
        ) @Composable {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.MoreVert, stringResource(R.string.more_options))
            }
        } as @Composable () -> Unit

    /**
     * Finish label for a button slot; the RowScope receiver is ignored.
     */
    val `lambda$-1636041748`: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -1636041748,
            false
        ) @Composable { it: RowScope ->
            Text(stringResource(R.string.finish))
        } as @Composable (RowScope.() -> Unit)
}
