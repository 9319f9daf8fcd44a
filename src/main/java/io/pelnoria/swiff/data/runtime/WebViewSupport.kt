/*
 * Wraps the system WebView for version checks and cookie and storage cleanup, and treats a blank
 * package version as meaning no WebView is available. Every cookie call first checks isAvailable
 * and runs inside runCatching, so any failure returns an empty string or does nothing instead of
 * throwing. supportsPlayer passes the version string to supportsWebViewPlayerVersion.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.webkit.WebViewCompat

object WebViewSupport {
    const val MinimumPlayerVersion = 100

    /**
     * A missing package, a null versionName or any thrown error all give an empty string, which
     * isAvailable reads as no WebView.
     */
    fun packageVersion(context: Context): String = runCatching {
        WebViewCompat.getCurrentWebViewPackage(context.applicationContext)?.versionName.orEmpty()
    }.getOrDefault("")

    fun isAvailable(context: Context): Boolean = packageVersion(context).isNotBlank()

    fun supportsPlayer(context: Context): Boolean = supportsWebViewPlayerVersion(packageVersion(context))

    fun cookies(context: Context, origin: String): String {
        if (!isAvailable(context)) return ""
        return runCatching {
            CookieManager.getInstance().getCookie(origin).orEmpty()
        }.getOrDefault("")
    }

    fun clearCookies(context: Context) {
        if (!isAvailable(context)) return
        runCatching {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }

    fun clearOrigin(context: Context, origin: String) {
        if (!isAvailable(context)) return
        runCatching {
            val cookies = CookieManager.getInstance()
            // The cookie header reads like "a=1; b=2", so taking each name before '=' gives [a,
            // b], and distinct stops the same name from being expired twice.
            val names = cookies.getCookie(origin).orEmpty()
                .split(';')
                .mapNotNull { cookie -> cookie.substringBefore('=').trim().takeIf(String::isNotBlank) }
                .distinct()
            // Expire every cookie currently set for the origin.
            names.forEach { name ->
                cookies.setCookie(origin, "$name=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/")
            }
            cookies.flush()
            val uri = Uri.parse(origin.trim())
            WebStorage.getInstance().deleteOrigin("${uri.scheme}://${uri.authority}")
        }
    }
}
