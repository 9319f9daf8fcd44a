package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import io.pelnoria.swiff.MainActivity
import io.pelnoria.swiff.R

/**
 * Asks the launcher to pin a shortcut that starts game [gameId] directly: the shortcut opens
 * [MainActivity] with the [MainActivity.ExtraGameId] extra. [iconUrl] (a URL or a file path) is
 * the icon when it loads, else the app's icon. Returns a message to show when the launcher cannot
 * pin shortcuts, or null when the request went to the launcher, which confirms it itself.
 */
internal suspend fun createPinnedShortcut(
    context: Context,
    gameId: String,
    title: String,
    iconUrl: String?,
): String? {
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
        return context.getString(R.string.pinned_shortcut_unsupported)
    }
    val intent = Intent(context, MainActivity::class.java)
        .setAction(Intent.ACTION_VIEW)
        .putExtra(MainActivity.ExtraGameId, gameId)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val icon = shortcutIcon(context, iconUrl)?.let(IconCompat::createWithBitmap)
        ?: IconCompat.createWithResource(context, context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
    val shortcut = ShortcutInfoCompat.Builder(context, "game:$gameId")
        .setShortLabel(title.ifBlank { gameId })
        .setIcon(icon)
        .setIntent(intent)
        .build()
    return if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
        null
    } else {
        context.getString(R.string.pinned_shortcut_unsupported)
    }
}

/** The artwork at [source] as a square-bounded bitmap, or null when there is none or it fails. */
private suspend fun shortcutIcon(context: Context, source: String?): Bitmap? {
    if (source.isNullOrBlank()) return null
    val request = ImageRequest.Builder(context)
        .data(source)
        .size(256)
        .allowHardware(false)
        .build()
    val result = context.imageLoader.execute(request) as? SuccessResult ?: return null
    return runCatching { result.drawable.toBitmap() }.getOrNull()
}
