/*
 * Hosts the Newgrounds login page in an Android WebView and passes the site's cookie header to
 * onCookies after each finished page load. The constructor builds a full-size container and tries
 * to create and configure the WebView inside runCatching. On success the WebView goes into the
 * container; on failure the error message is posted to onError through the container. contentView
 * is the container in both cases, so callers always get a view. destroy releases the WebView when
 * one exists.
 */
package io.pelnoria.swiff.ui.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

@SuppressLint("SetJavaScriptEnabled")
class NewgroundsLegacyLoginRuntime(
    context: Context,
    private val onCookies: (String) -> Unit,
    onError: (String) -> Unit,
) {
    /**
     * Null when WebView creation failed or after destroy, so destroy is a no-op in those cases.
     */
    private var webView: WebView? = null
    val contentView: View

    init {
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        runCatching {
            WebView(context).apply {
                setBackgroundColor(Color.BLACK)
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                isFocusable = true
                isFocusableInTouchMode = true

                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        // Persists the cookie store before the read, so cookies set by the page
                        // just loaded are written out.
                        CookieManager.getInstance().flush()
                        val cookies = CookieManager.getInstance()
                            .getCookie("https://www.newgrounds.com")
                            .orEmpty()
                        // getCookie can return null, which orEmpty turns into an empty string;
                        // onCookies fires only for a non-blank header, but on every finished page,
                        // so the same cookies may arrive more than once.
                        if (cookies.isNotBlank()) {
                            onCookies(cookies)
                        }
                        // Gives focus back to the page after each navigation so key input keeps
                        // reaching it.
                        view.requestFocus()
                    }
                }

                CookieManager.getInstance().setAcceptCookie(true)
                // The third-party setting is per WebView, so it is passed this instance rather
                // than set globally.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                loadUrl("https://www.newgrounds.com/login")
            }
        }.onSuccess { view ->
            container.addView(view)
            webView = view
        }.onFailure { error ->
            container.post {
                // Posted rather than called directly, so onError runs after the constructor has
                // returned instead of from inside it.
                onError(error.message ?: "Android WebView could not initialize the Newgrounds login")
            }
        }

        contentView = container
    }

    fun destroy() {
        webView?.destroy()
        webView = null
    }
}
