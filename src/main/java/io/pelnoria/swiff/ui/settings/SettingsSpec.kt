package io.pelnoria.swiff.ui.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import io.pelnoria.swiff.ui.hasFolderPicker
import io.pelnoria.swiff.ui.rememberSecondaryDisplays

// Scopes a control may be rendered in: global and per-game, global-only, or per-game-only.
val bothScopes = setOf(SettingsScope.GLOBAL, SettingsScope.GAME)
val globalOnly = setOf(SettingsScope.GLOBAL)
val gameOnly = setOf(SettingsScope.GAME)

/**
 * Returns true only when the package manager reports the leanback feature.
 */
fun isAndroidTv(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

/** Reads the leanback feature once per composition and remembers it. */
@Composable
fun rememberIsAndroidTv(): Boolean {
    // Read here because the remember block is not composable and cannot read LocalContext.
    val context = LocalContext.current
    // With no keys, the first answer stays for the life of this call site.
    return remember { isAndroidTv(context) }
}

/** True when a system folder-picker exists. */
@Composable
fun rememberHasFolderPicker(): Boolean {
    val context = LocalContext.current
    // Also keyless, so it is not rechecked while remembered.
    return remember { context.hasFolderPicker() }
}

/** True when a secondary display is present. */
@Composable
fun rememberHasSecondaryDisplay(): Boolean = rememberSecondaryDisplays().isNotEmpty()

/** True when the Play Store installed this app. */
fun isPlayStoreInstall(context: Context): Boolean {
    val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        runCatching { context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName }.getOrNull()
    } else {
        @Suppress("DEPRECATION")
        context.packageManager.getInstallerPackageName(context.packageName)
    }
    return installer == "com.android.vending"
}

/** Reads the installer once per composition and remembers it. */
@Composable
fun rememberIsPlayStore(): Boolean {
    val context = LocalContext.current
    return remember { isPlayStoreInstall(context) }
}
