/*
 * Hosts a web player inside a GeckoView: it opens a GeckoSession on a shared runtime, loads pages,
 * and talks to the page through a built-in web extension. Startup is asynchronous: the extension
 * is installed after the session opens, and any URL requested before it is ready is held and
 * loaded once the message delegate is attached. The page reports back in two ways, through special
 * document titles and through extension messages, and both routes end in the same readiness,
 * fatal, cursor and console callbacks. Pause, volume, storage flushing and shutdown are driven by
 * JavaScript posted over the page's port, so those calls do nothing while no page is connected.
 */
package io.pelnoria.swiff.ui.player

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import io.pelnoria.swiff.data.runtime.AdBlocker
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.RuntimeServer
import io.pelnoria.swiff.data.runtime.SavedataBridge
import io.pelnoria.swiff.data.runtime.SharedGeckoRuntime
import io.pelnoria.swiff.domain.WebUserAgent
import org.json.JSONObject
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.GeckoView
import org.mozilla.geckoview.WebExtension

/**
 * Every callback is invoked from GeckoView delegate methods or from work posted to the view, so
 * callers receive them on the view's thread.
 */
class GeckoPlayerRuntime(
    context: Context,
    flashMode: Boolean,
    private val runtimeServer: RuntimeServer,
    private val proxyHandler: () -> RuntimeProxyHandler?,
    private val browseProxy: () -> BrowseProxy?,
    private val onFatal: (String) -> Unit,
    private val onReady: () -> Unit,
    private val onCursor: (String, Boolean) -> Unit,
    private val onContentSize: (Int, Int) -> Unit,
    private val onConsole: (String, String) -> Unit,
    private val browsing: Boolean,
    agent: WebUserAgent,
    private val onlyGameContent: Boolean,
    private val stretchContent: Boolean,
    private val gameAlignment: String,
    private val gamepadBridge: Boolean,
    private val blockAds: Boolean,
    private val blockUrlRedirections: Boolean,
    private val injectedRuntimes: String = "",
    private val onPageLoaded: (String) -> Unit,
) : WebPlayerBackend {
    /**
     * The view fills its parent and is focusable in touch mode so that requestRuntimeFocus can
     * give it key focus.
     */
    private val geckoView = GeckoView(context).apply {
        setBackgroundColor(Color.BLACK)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        isFocusable = true
        isFocusableInTouchMode = true
    }
    private val runtime: GeckoRuntime
    private val session: GeckoSession
    override val view: View = geckoView
    override val engine = "geckoview"
    /**
     * Ad rules are loaded only when browsing with ad blocking on; otherwise the config carries an
     * empty adRules object.
     */
    private val adRules = if (browsing && blockAds) AdBlocker.rules(context) else null
    private val siteOverrides = context.asset("html5/site-overrides.json").orEmpty()
    /**
     * This object is mutable and shared: the layout listener later adds inputWidth to it, and the
     * same instance is sent in every config message, so each send carries the latest width. Any
     * injected-runtime, site-override or ad-rule text that does not parse as a JSON object is
     * replaced by an empty object rather than failing construction.
     */
    private val configValue = JSONObject()
        .put("onlyGameContent", onlyGameContent)
        .put("stretch", stretchContent)
        .put("alignment", gameAlignment)
        .put("gamepad", gamepadBridge)
        .put("blockAds", browsing && blockAds)
        .put("injectedRuntimes", runCatching { JSONObject(injectedRuntimes) }
            .getOrDefault(JSONObject()))
        .put("siteOverrides", runCatching { JSONObject(siteOverrides) }
            .getOrDefault(JSONObject()))
        .put(
            "adRules",
            adRules?.let {
                runCatching { JSONObject(AdBlocker.cosmeticPayload(it)) }
                    .getOrDefault(JSONObject())
            } ?: JSONObject(),
        )
    /**
     * The config message is posted unchanged when a page port connects and again on each layout
     * change.
     */
    private val config = JSONObject()
        .put("type", "config")
        .put("value", configValue)
    // Flash options apply to Flash and Shockwave pages; a browsed page gets no game bridges.
    override val capabilities = PlayerCapabilities.Web.copy(
        ruffleOptions = flashMode,
        flashRuntimeChoice = flashMode,
        newgroundsIntegration = !browsing,
        savedataBridge = !browsing,
    )
    /**
     * Built lazily on first access, after the backend is fully constructed.
     */
    override val input: PlayerInputAdapter by lazy { WebInputAdapter(this) }
    /**
     * Set only when the top-level frame of this session connects; evaluateJavascript silently
     * drops scripts while it is null.
     */
    private var pagePort: WebExtension.Port? = null
    /**
     * Only the most recent URL requested before the extension is ready is kept; earlier ones are
     * overwritten.
     */
    private var pendingUrl: String? = null
    private var extensionReady = false
    /**
     * Updated by loadUrl, page start and location changes; it doubles as the reference host for
     * redirection blocking.
     */
    private var loadedUrl: String? = null
    private var historyBack = false
    private var savedataBridge: SavedataBridge? = null
    override val currentUrl get() = loadedUrl
    override val canGoBack get() = historyBack
    override val width get() = geckoView.width
    override val height get() = geckoView.height

    init {
        // The port is taken from the text after the last colon of the server URL, so a base URL
        // ending in ":8123" gives 8123, and a base URL with no numeric port gives 0.
        val port = runtimeServer.baseUrl.substringAfterLast(':').toIntOrNull() ?: 0
        runtime = SharedGeckoRuntime.get(context.applicationContext, port)
        session = GeckoSession(
            GeckoSessionSettings.Builder()
                .allowJavascript(true)
                .suspendMediaWhenInactive(true)
                .userAgentOverride(agent.value)
                .viewportMode(if (agent.mobile) GeckoSessionSettings.VIEWPORT_MODE_MOBILE
                else GeckoSessionSettings.VIEWPORT_MODE_DESKTOP)
                .build(),
        )
        // The browse proxy is registered with the server only while browsing; destroy clears it
        // again.
        if (browsing) runtimeServer.setBrowseProxy(browseProxy())
        // Each layout change records the new view width and resends the config to the connected
        // page.
        geckoView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            configValue.put("inputWidth", v.width)
            pagePort?.postMessage(config)
        }
        session.contentDelegate = object : GeckoSession.ContentDelegate {
            // Titles act as a signalling channel from the page; titles that match none of the
            // prefixes are ignored.
            override fun onTitleChange(session: GeckoSession, title: String?) {
                val value = title.orEmpty()
                when {
                    value == "SWIFF_READY" -> onReady()
                    value.startsWith("SWIFF_FATAL:") ->
                        onFatal(value.removePrefix("SWIFF_FATAL:"))
                    value.startsWith("SWIFF_CURSOR:") -> {
                        // A title such as "SWIFF_CURSOR:pointer true" gives name "pointer" and
                        // hidden true; a missing second word gives false.
                        val parts = value.removePrefix("SWIFF_CURSOR:").split(' ')
                        onCursor(parts.getOrNull(0).orEmpty(), parts.getOrNull(1).toBoolean())
                    }
                    value.startsWith("SWIFF_CONTENT_SIZE:") -> {
                        // With limit 2, "SWIFF_CONTENT_SIZE:800 600" yields 800 and 600, while
                        // "800 600 x" leaves "600 x" as the height, which fails to parse, so no
                        // size is reported.
                        val parts = value.removePrefix("SWIFF_CONTENT_SIZE:")
                            .split(' ', limit = 2)
                        val width = parts.getOrNull(0).orEmpty().toIntOrNull()
                        val height = parts.getOrNull(1).orEmpty().toIntOrNull()
                        if (width != null && height != null) onContentSize(width, height)
                    }
                }
            }
            override fun onCrash(session: GeckoSession) =
                onFatal("GeckoView content process crashed")
            override fun onKill(session: GeckoSession) =
                onFatal("GeckoView content process was killed")
        }
        session.progressDelegate = object : GeckoSession.ProgressDelegate {
            override fun onPageStart(session: GeckoSession, url: String) {
                loadedUrl = url
            }

            // Focus is requested through post so it runs after the current delegate callback, and
            // onPageLoaded fires only for successful loads.
            override fun onPageStop(session: GeckoSession, success: Boolean) {
                if (success) {
                    // Reapply explicit focus once the page has loaded.
                    geckoView.post { requestRuntimeFocus() }
                    loadedUrl?.let(onPageLoaded)
                }
            }
        }
        session.navigationDelegate = object : GeckoSession.NavigationDelegate {
            override fun onLocationChange(
                session: GeckoSession,
                url: String?,
                permissions: List<GeckoSession.PermissionDelegate.ContentPermission>,
                hasUserGesture: Boolean
            ) {
                // Blank or null locations keep the previous URL instead of clearing it.
                if (!url.isNullOrBlank()) loadedUrl = url
            }

            override fun onCanGoBack(session: GeckoSession, can: Boolean) {
                historyBack = can
            }

            override fun onLoadRequest(
                session: GeckoSession,
                request: GeckoSession.NavigationDelegate.LoadRequest,
            ): GeckoResult<AllowOrDeny> {
                val uri = Uri.parse(request.uri)
                // Any scheme other than http, https or about, for example file or intent, is
                // denied before the other rules run.
                if (uri.scheme !in setOf("http", "https", "about")) return GeckoResult.deny()

                // Browsing mode allows every remaining request; the host and proxy checks below
                // apply only to game pages.
                if (browsing) return GeckoResult.allow()
                val initialHost = loadedUrl?.let { Uri.parse(it).host }.orEmpty().lowercase()
                    .removePrefix("www.")
                val requestedHost = uri.host.orEmpty().lowercase().removePrefix("www.")
                if (blockUrlRedirections && initialHost.isNotBlank() &&
                    requestedHost != initialHost) return GeckoResult.deny()
                // Even a same-host request is denied when the proxy handler reports that it blocks
                // this navigation.
                if (blockUrlRedirections &&
                    proxyHandler()?.blocksNavigation(uri, emptyMap()) == true) {
                    return GeckoResult.deny()
                }
                // What passes the redirection checks must still target the local server host or be
                // something the proxy handler can serve.
                val allowed = uri.host == "127.0.0.1" || proxyHandler()?.canHandle(uri) == true
                return if (allowed) GeckoResult.allow() else GeckoResult.deny()
            }
        }
        session.permissionDelegate = object : GeckoSession.PermissionDelegate {
            override fun onContentPermissionRequest(
                session: GeckoSession,
                permission: GeckoSession.PermissionDelegate.ContentPermission,
            ): GeckoResult<Int> {
                // Autoplay requests (4 and 5) are allowed.
                val grant = when (permission.permission) {
                    5, 4 -> 1
                    else -> 3
                }
                return GeckoResult.fromValue(grant)
            }

            // Every camera and microphone request is rejected without prompting.
            override fun onMediaPermissionRequest(
                session: GeckoSession,
                uri: String,
                video: Array<out GeckoSession.PermissionDelegate.MediaSource>?,
                audio: Array<out GeckoSession.PermissionDelegate.MediaSource>?,
                callback: GeckoSession.PermissionDelegate.MediaCallback,
            ) = callback.reject()
        }
        // The session is opened and attached to the view before the extension is installed, so it
        // exists when the extension's delegate is registered.
        session.open(runtime)
        geckoView.setSession(session)
        runtime.webExtensionController.ensureBuiltIn(
            "resource://android/assets/html5/",
            "html5@pelnoria.io",
        ).accept({ extension ->
            extension ?: return@accept
            // Attach the message delegate on the view's thread, then load any
            // page that was requested before the extension was ready.
            geckoView.post {
                // The delegate is registered under the native app name "runtime", which the
                // page-side script must use to reach it.
                session.webExtensionController.setMessageDelegate(
                    extension,
                    object : WebExtension.MessageDelegate {
                        override fun onMessage(
                            nativeApp: String,
                            message: Any,
                            sender: WebExtension.MessageSender,
                        ): GeckoResult<Any>? {
                            // Messages from other sessions or that are not JSON objects get a null
                            // result and are ignored.
                            if (sender.session !== session || message !is JSONObject) {
                                return null
                            }
                            // One-shot messages are answered through the returned GeckoResult;
                            // "restore" returns the stored save data or an empty string when no
                            // bridge is set, and unknown types get an empty string.
                            return when (message.optString("type")) {
                                "cursor" -> {
                                    val payload =
                                        message.optJSONObject("value") ?: JSONObject()
                                    val name = payload.optString("name")
                                    val hidden = payload.optBoolean("hidden")
                                    onCursor(name, hidden)
                                    GeckoResult.fromValue("")
                                }
                                "sync" -> {
                                    savedataBridge?.sync(message.optString("value"))
                                    GeckoResult.fromValue("")
                                }
                                "console" -> {
                                    val payload =
                                        message.optJSONObject("value") ?: JSONObject()
                                    val text = payload.optString("message")
                                    val level = payload.optString("level", "LOG")
                                    onConsole(text, level)
                                    // Readiness and fatal errors can also arrive as console text,
                                    // matching the title-based signals.
                                    if (text == "SWIFF_READY") onReady()
                                    if (text.startsWith("SWIFF_FATAL:")) {
                                        onFatal(text.removePrefix("SWIFF_FATAL:"))
                                    }
                                    GeckoResult.fromValue("")
                                }
                                "restore" -> GeckoResult.fromValue(
                                    savedataBridge?.restore().orEmpty(),
                                )
                                else -> GeckoResult.fromValue("")
                            }
                        }

                        override fun onConnect(port: WebExtension.Port) {
                            // Only the top-level frame of this session is accepted; a later
                            // accepted connection replaces the previous pagePort.
                            if (port.sender.session !== session || !port.sender.isTopLevel) {
                                return
                            }
                            pagePort = port
                            port.setDelegate(object : WebExtension.PortDelegate {
                                override fun onPortMessage(
                                    message: Any,
                                    port: WebExtension.Port,
                                ) {
                                    val request = message as? JSONObject ?: return
                                    // Port requests handle the same types as one-shot messages,
                                    // but the answer is posted back as a "response" message
                                    // carrying the request's id, which is 0 when the request has
                                    // none.
                                    val response = when (request.optString("type")) {
                                        "cursor" -> {
                                            val payload =
                                                request.optJSONObject("value") ?: JSONObject()
                                            onCursor(
                                                payload.optString("name"),
                                                payload.optBoolean("hidden"),
                                            )
                                            ""
                                        }
                                        "sync" -> {
                                            savedataBridge?.sync(request.optString("value"))
                                            ""
                                        }
                                        "console" -> {
                                            val payload =
                                                request.optJSONObject("value") ?: JSONObject()
                                            val text = payload.optString("message")
                                            onConsole(
                                                text,
                                                payload.optString("level", "LOG"),
                                            )
                                            if (text == "SWIFF_READY") onReady()
                                            if (text.startsWith("SWIFF_FATAL:")) {
                                                onFatal(text.removePrefix("SWIFF_FATAL:"))
                                            }
                                            ""
                                        }
                                        "restore" -> savedataBridge?.restore().orEmpty()
                                        else -> ""
                                    }
                                    port.postMessage(
                                        JSONObject()
                                            .put("type", "response")
                                            .put("id", request.optInt("id"))
                                            .put("value", response),
                                    )
                                }

                                override fun onDisconnect(port: WebExtension.Port) {
                                    // The field is cleared only if it still holds this port, so a
                                    // port that was already replaced cannot clear its successor.
                                    if (pagePort === port) pagePort = null
                                }
                            })
                            // The config is pushed as soon as the page connects, before any
                            // request from the page is answered.
                            port.postMessage(config)
                        }
                    },
                    "runtime",
                )
                // The ready flag is set only after the delegate is attached, and any pending URL
                // is loaded exactly once and then cleared.
                extensionReady = true
                pendingUrl?.let {
                    pendingUrl = null
                    session.loadUri(it)
                }
            }
        }, { error ->
            geckoView.post {
                // Installation failure is reported on the view's thread as a fatal error; no page
                // load is attempted afterwards.
                Log.e("Runtime", "Gecko bridge installation failed", error)
                onFatal("GeckoView could not initialize the game bridge")
            }
        })
    }

    /**
     * The URL is recorded before loading, so the first load request's host matches loadedUrl and
     * passes the redirection check.
     */
    override fun loadUrl(url: String) {
        loadedUrl = url
        if (extensionReady) session.loadUri(url) else pendingUrl = url
    }

    override fun goBack() = session.goBack()

    /**
     * Scripts are sent to the page as "evaluate" messages over the port; no result comes back, and
     * nothing is sent when no page is connected.
     */
    override fun evaluateJavascript(script: String) {
        pagePort?.postMessage(
            JSONObject().put("type", "evaluate").put("value", script),
        )
    }

    /**
     * Pausing first flushes web storage, then prefers the page's __swiffPauseContent hook and
     * falls back to swiffSetPaused; resuming also hides Ruffle overlays.
     */
    override fun setPaused(paused: Boolean) {
        evaluateJavascript(
            if (paused) {
                "window.__swiffWebStorageSync&&window.__swiffWebStorageSync();" +
                    "window.__swiffPauseContent?window.__swiffPauseContent(true):" +
                    "window.swiffSetPaused&&window.swiffSetPaused(true);"
            } else {
                "window.__swiffPauseContent?window.__swiffPauseContent(false):" +
                    "window.swiffSetPaused&&window.swiffSetPaused(false);" +
                    "window.swiffHideRuffleOverlays&&window.swiffHideRuffleOverlays();"
            },
        )
    }

    /**
     * The volume is clamped before being written into the script, so 1.5 becomes 1.0 and -0.2
     * becomes 0.0.
     */
    override fun setVolume(volume: Float) {
        evaluateJavascript(
            "window.swiffSetVolume&&window.swiffSetVolume(${
                volume.coerceIn(0f, 1f)
            });"
        )
    }

    override fun requestRuntimeFocus() {
        geckoView.requestFocus()
        session.setFocused(true)
    }

    override fun resume() {
        setPaused(false)
    }

    override fun pause() {
        setPaused(true)
    }

    /**
     * Going inactive flushes web storage, then drops focus before deactivating the session;
     * becoming active restores only activity, and focus comes back through requestRuntimeFocus.
     */
    override fun setLifecycleActive(active: Boolean) {
        if (active) {
            session.setActive(true)
        } else {
            evaluateJavascript(
                "window.__swiffWebStorageSync&&window.__swiffWebStorageSync();",
            )
            session.setFocused(false)
            session.setActive(false)
        }
    }

    /**
     * The storage flush is posted before the stop, but it only runs if the page is still connected
     * to receive it.
     */
    override fun stop() {
        evaluateJavascript(
            "window.__swiffWebStorageSync&&window.__swiffWebStorageSync();",
        )
        session.stop()
    }

    /**
     * The flush scripts are posted first, and teardown is delayed by STORAGE_FLUSH_GRACE_MILLIS on
     * the main looper to give the page time to run them before the port and session go away.
     */
    override fun destroy() {
        if (browsing) runtimeServer.setBrowseProxy(null)
        // Flush save data and web storage before the session is released.
        evaluateJavascript(
            "window.swiffTryFlushSavedata&&window.swiffTryFlushSavedata();" +
                "window.__swiffWebStorageSync&&window.__swiffWebStorageSync();",
        )
        // Inside the delayed block the port is disconnected before the session is released from
        // the view and closed.
        Handler(Looper.getMainLooper()).postDelayed({
            pagePort?.disconnect()
            pagePort = null
            geckoView.releaseSession()
            session.close()
        }, STORAGE_FLUSH_GRACE_MILLIS)
    }

    /**
     * Key, touch and generic motion events are forwarded directly to the GeckoView, which returns
     * whether it consumed them.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean = geckoView.dispatchKeyEvent(event)
    override fun dispatchTouchEvent(event: MotionEvent): Boolean =
        geckoView.dispatchTouchEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        geckoView.dispatchGenericMotionEvent(event)

    /**
     * The bridge serves "sync" and "restore" messages; until it is set, syncs are dropped and
     * restores return an empty string.
     */
    override fun setSavedataBridge(bridge: SavedataBridge) {
        savedataBridge = bridge
    }

    override fun setInputBridge(bridge: PlayerInputBridge) {
    }

}
