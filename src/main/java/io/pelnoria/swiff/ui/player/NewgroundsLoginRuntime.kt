/*
 * Runs the Newgrounds login in a GeckoView session and reads cookies through a built-in web
 * extension that talks to native code over a port. init sets the browse proxy on the shared
 * runtime server, attaches crash and kill handlers, and opens the session on the shared
 * GeckoRuntime. It then installs the extension; only after a non-null install does it register the
 * "newgrounds" message delegate and load the login URL. Cookies are requested when the extension
 * connects and after every successful page stop, and any non-blank "cookies" reply goes to
 * onCookies. destroy clears what this instance set and closes its session.
 */
package io.pelnoria.swiff.ui.player

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.SharedGeckoRuntime
import io.pelnoria.swiff.data.runtime.SharedRuntimeServer
import org.json.JSONObject
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.GeckoView
import org.mozilla.geckoview.WebExtension

class NewgroundsLoginRuntime(
    context: Context,
    proxy: BrowseProxy,
    private val onCookies: (String) -> Unit,
    private val onFatal: (String) -> Unit,
) {
    private val view = GeckoView(context).apply {
        setBackgroundColor(Color.BLACK)
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        isFocusable = true
        isFocusableInTouchMode = true
    }
    /**
     * applicationContext keeps the shared runtime and server from referencing the caller's
     * context.
     */
    private val runtime = SharedGeckoRuntime.get(context.applicationContext)
    private val runtimeServer = SharedRuntimeServer.get(context.applicationContext)
    private val session = GeckoSession(
        GeckoSessionSettings.Builder()
            .allowJavascript(true)
            .suspendMediaWhenInactive(true)
            .build(),
    )

    /**
     * Both are set asynchronously: extension by the install callback, port by onConnect. port is
     * null until the extension connects and again after it disconnects.
     */
    private var extension: WebExtension? = null
    private var port: WebExtension.Port? = null

    val contentView: View get() = view

    init {
        runtimeServer.setBrowseProxy(proxy)
        session.contentDelegate = object : GeckoSession.ContentDelegate {
            override fun onKill(session: GeckoSession) = onFatal("GeckoView content process was killed")
            override fun onCrash(session: GeckoSession) = onFatal("GeckoView content process crashed")
        }
        session.progressDelegate = object : GeckoSession.ProgressDelegate {
            override fun onPageStop(session: GeckoSession, success: Boolean) {
                // The request is dropped if no port is connected yet; onConnect sends its own
                // request, so the first page is still polled.
                if (success) port?.postMessage(JSONObject().put("type", "getCookies"))
            }
        }
        // The session is opened on the runtime before it is attached to the view.
        session.open(runtime)
        view.setSession(session)
        runtime.webExtensionController
            .ensureBuiltIn("resource://android/assets/newgrounds-login/", "newgrounds-login@pelnoria.io")
            .accept(
                { installed ->
                    if (installed == null) return@accept
                    // Kept so destroy can unregister the message delegate.
                    extension = installed
                    installed.setMessageDelegate(object : WebExtension.MessageDelegate {
                        override fun onConnect(nativePort: WebExtension.Port) {
                            port = nativePort
                            nativePort.setDelegate(object : WebExtension.PortDelegate {
                                override fun onPortMessage(message: Any, source: WebExtension.Port) {
                                    // Messages that are not JSON objects are ignored.
                                    val raw = message as? JSONObject ?: return
                                    if (raw.optString("type") == "cookies") {
                                        // optString returns an empty string for a missing "value",
                                        // which the blank check filters out.
                                        raw.optString("value").takeIf { it.isNotBlank() }?.let(onCookies)
                                    }
                                }
                                override fun onDisconnect(source: WebExtension.Port) {
                                    // Cleared only when the current port disconnects, so an older
                                    // port closing cannot drop a newer one.
                                    if (port == source) port = null
                                }
                            })
                            nativePort.postMessage(JSONObject().put("type", "getCookies"))
                        }
                    }, "newgrounds")
                    // Loading waits for a successful install; if the install fails or yields null,
                    // the login page is never loaded.
                    session.loadUri("https://www.newgrounds.com/login")
                },
                { error ->
                    onFatal(error?.message ?: "GeckoView could not initialize the Newgrounds login")
                },
            )
    }

    /**
     * Clears the proxy, unregisters the delegate, and disconnects the port before the view
     * releases the session and the session is closed.
     */
    fun destroy() {
        runtimeServer.setBrowseProxy(null)
        extension?.setMessageDelegate(null, "newgrounds")
        port?.disconnect()
        port = null
        view.releaseSession()
        session.close()
    }
}
