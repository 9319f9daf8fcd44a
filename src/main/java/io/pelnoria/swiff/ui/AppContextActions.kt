package io.pelnoria.swiff.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer

/** Actions of the startup tip: open the installers page, share the app, the store link for TV. */
object AppContextActions {
    /** The project page; its releases list the app's installers for each system. */
    private const val ProjectUrl = "https://code.example/swiff-dev/Swiff"

    /** The store page of [packageName], shown as a QR code on TV. */
    fun swiffPlayUrl(packageName: String): String =
        "https://play.google.com/store/apps/details?id=${Uri.encode(packageName)}"

    /** Opens the releases page in a browser; does nothing when no app can open it. */
    fun launchApksPage(context: Context) {
        runCatching {
            context.startActivity(viewIntent(context, "$ProjectUrl/releases"))
        }
    }

    /** Shares [text] through the system chooser; does nothing when no app can receive it. */
    fun launchShareApp(context: Context, text: String) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(sendIntent, null)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(chooser) }
    }

    private fun viewIntent(context: Context, url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
}

/**
 * Opens [url] in an outside app. Without an activity the application context starts it as a new
 * task. When no app can open the link, a short message says so.
 */
fun Activity?.openExternalUrlOrShowError(container: AppContainer, url: String) {
    val context: Context = this ?: container.appContext
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (this == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, context.getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show()
    }
}
