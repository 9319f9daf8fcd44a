/*
 * Hosts HTML5 and Flash-emulation content in an Android WebView and exposes it through the
 * WebPlayerBackend interface. In game mode, main-frame navigations load only for local hosts or
 * destinations the proxy handler accepts. GET subrequests are served from the bundled asset domain
 * or passed to the proxy handler. In browsing mode, only http and https navigation is kept, and ad
 * rules may blank subrequests. Helper scripts are assembled once, registered at document start
 * when Chromium supports it, and evaluated again after each page finishes. documentHost, updated
 * as pages start and finish, gates the JavaScript bridges, and the unusable flag, set on renderer
 * loss or destroy(), turns most later calls into no-ops.
 */
package io.pelnoria.swiff.ui.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import androidx.webkit.WebViewRenderProcess
import androidx.webkit.WebViewRenderProcessClient
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.logging.AppLogSession
import io.pelnoria.swiff.data.runtime.AdBlocker
import io.pelnoria.swiff.data.runtime.RuffleAssetHandler
import io.pelnoria.swiff.data.runtime.RuntimeAssetHandler
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.SavedataBridge
import io.pelnoria.swiff.data.runtime.isLocalHost
import io.pelnoria.swiff.domain.AdBlockRules
import io.pelnoria.swiff.domain.WebUserAgent
import io.pelnoria.swiff.domain.webUserAgent
import java.io.ByteArrayInputStream
import java.util.Locale

// Backend Chromium pour les runtimes HTML5 embarques.
class WebViewPlayerRuntime @SuppressLint("SetJavaScriptEnabled") constructor(
    context: Context,
    flashMode: Boolean,
    private val proxyHandler: () -> RuntimeProxyHandler?,
    private val onConsole: (String, String) -> Unit,
    private val onFatal: (String) -> Unit,
    private val browsing: Boolean = false,
    agent: WebUserAgent = webUserAgent("desktop_chrome"),
    siteOverrides: Boolean = false,
    focusLoop: Boolean = false,
    focusAnchor: String = "center",
    gamepad: Boolean = false,
    private val blockAds: Boolean = false,
    private val blockUrlRedirections: Boolean = false,
    private val injectedRuntimes: String = "",
    private val onPageLoaded: (String) -> Unit = {},
) : WebPlayerBackend {
    // Checked before most calls into the WebView, so nothing drives it after its renderer is gone
    // or destroy() has run.
    private var unusable = false
    // The clients set up here read adRules, documentHost, ruffleAssets and injectedScripts, which
    // are declared further down; they are only touched when a callback fires, after construction
    // has finished.
    private val webView = WebView(context).apply {
        setBackgroundColor(AndroidColor.BLACK)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        // File and content URIs stay closed; bundled and downloaded content reaches the page
        // through the asset domain intercepted in shouldInterceptRequest instead.
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // A blank agent value keeps Chromium's default user agent string.
        if (agent.value.isNotBlank()) settings.userAgentString = agent.value
        if (browsing) {
            // Une page de navigation conserve le viewport que son UA lui
            // annonce.
            settings.useWideViewPort = !agent.mobile
            settings.loadWithOverviewMode = !agent.mobile
        }
        // Les ressources HTTP restent autorisees dans une page HTTPS.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // Desactive l'appui long et le menu contextuel de Chromium.
        isLongClickable = false
        // Returning true consumes the long press, so Chromium never starts selection from it.
        setOnLongClickListener { true }
        // The WebView and its children take no focus of their own; key input reaches the page
        // through dispatchKeyEvent below.
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Keeps the WebView and everything inside it out of autofill.
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        // Le renderer garde une priorite importante, meme lorsque la vue
        // n'est pas visible.
        setRendererPriorityPolicy(
            WebView.RENDERER_PRIORITY_IMPORTANT,
            /* waivedWhenNotVisible = */ false,
        )
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                val message = buildString {
                    append("Console ")
                    append(consoleMessage.messageLevel().name)
                    append(" line=")
                    append(consoleMessage.lineNumber())
                    append(": ")
                    append(consoleMessage.message())
                }
                // Chromium's level picks the Android log priority; levels other than the three
                // listed, such as LOG and TIP, are logged as info.
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> Log.e("Chromium", message)
                    ConsoleMessage.MessageLevel.WARNING -> Log.w("Chromium", message)
                    ConsoleMessage.MessageLevel.DEBUG -> Log.d("Chromium", message)
                    else -> Log.i("Chromium", message)
                }
                // The raw message and level name go to onConsole; for example console.error("x")
                // arrives as ("x", "ERROR"). Returning true marks the message as handled.
                onConsole(consoleMessage.message(), consoleMessage.messageLevel().name)
                return true
            }

            // Hors navigation, les dialogues JavaScript sont annules et
            // seulement journalises.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ) = if (browsing) false else {
                onConsole("Suppressed dialog: ${message.orEmpty()}", "WARNING")
                // Cancelling the result releases the page script waiting on the alert, and
                // returning true stops Chromium from showing its own dialog. When browsing, false
                // lets Chromium show its default dialog.
                result?.cancel()
                true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ) = if (browsing) false else {
                onConsole("Suppressed dialog: ${message.orEmpty()}", "WARNING")
                // A cancelled confirm answers false to the page script.
                result?.cancel()
                true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?,
            ) = if (browsing) false else {
                onConsole("Suppressed dialog: ${message.orEmpty()}", "WARNING")
                // A cancelled prompt answers null to the page script.
                result?.cancel()
                true
            }
        }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // En navigation, seuls les schemes web sont acceptes.
                val scheme = request.url.scheme.orEmpty().lowercase(Locale.ROOT)
                // Returning true cancels the load, so a browsed page can follow http and https
                // links but never mailto:, intent: or other schemes.
                if (browsing) return scheme !in setOf("http", "https")
                val pageHost = view.url?.let { Uri.parse(it).host }.orEmpty().lowercase(Locale.ROOT)
                    .removePrefix("www.")
                val targetHost = request.url.host.orEmpty().lowercase(Locale.ROOT)
                // Bloque les redirections de la page principale vers un autre hote.
                if (blockUrlRedirections && request.isForMainFrame &&
                    pageHost.isNotBlank() && pageHost != targetHost.removePrefix("www.")
                ) return true
                // Some requests carry no header map, so an empty one is passed to the proxy
                // instead.
                val headers = request.requestHeaders ?: emptyMap()
                if (blockUrlRedirections && request.isForMainFrame &&
                    proxyHandler()?.blocksNavigation(request.url, headers) == true
                ) return true
                // Local hosts load directly, without consulting the proxy.
                if (isLocalHost(targetHost)) return false
                // Any other destination loads only if the proxy handler accepts it; with no
                // handler the comparison is false and the request falls through to the refusal.
                if (proxyHandler()?.canHandle(request.url) == true) return false
                // Aucun bypass direct vers Internet: si le proxy ne peut pas
                // traiter la destination, la navigation est refusee.
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest,
            ): WebResourceResponse? {
                // In browsing mode, requests are never routed to the asset domain or the proxy;
                // null lets Chromium fetch them itself.
                if (browsing) {
                    // Les sous-requetes publicitaires recoivent une reponse vide.
                    val rules = adRules ?: return null
                    // Top-level documents are never blocked, only the resources they request.
                    if (request.isForMainFrame) return null
                    val requestUrl = request.url.toString()
                    // Rules are checked against the request URL and the host of the page currently
                    // loading. A match returns an empty text body instead of the resource.
                    return if (rules.blocks(requestUrl, documentHost)) {
                        WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            ByteArrayInputStream(ByteArray(0)),
                        )
                    } else null
                }
                // The rest of this method handles game mode.
                val host = request.url.host.orEmpty()
                // The WebView asset domain serves the bundled Ruffle files and the app's games and
                // custom folders.
                if (host == RuntimeAssetHandler.Domain) {
                    val path = request.url.encodedPath.orEmpty()
                    // For example, /assets/ruffle/ruffle.js passes "ruffle.js" to ruffleAssets,
                    // while /games/x/index.html passes "games/x/index.html" to contentAssets.
                    return if (path.startsWith("/assets/ruffle/")) {
                        ruffleAssets.handle(path.removePrefix("/assets/ruffle/"))
                    } else {
                        contentAssets.handle(path.removePrefix("/"))
                    }
                }
                // Local hosts and non-GET requests return null, so Chromium performs them itself.
                if (isLocalHost(host)) return null
                if (!request.method.equals("GET", ignoreCase = true)) return null
                // The proxy may also return null, in which case Chromium performs the request
                // itself.
                return proxyHandler()?.handle(request.url)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Load failures are only logged; no recovery or user notice happens here.
                Log.e(
                    "Runtime",
                    "WebView error ${error.errorCode} ${error.description} " +
                        "main=${request.isForMainFrame} url=${request.url}",
                )
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                Log.e(
                    "Runtime",
                    "WebView http ${errorResponse.statusCode} " +
                        "main=${request.isForMainFrame} url=${request.url}",
                )
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // documentHost switches as soon as a new page starts, so the bridges stop
                // answering for the previous document's host.
                documentHost = url?.let { Uri.parse(it).host }.orEmpty()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The host is read again from the finished URL, which may differ from the one seen
                // when the page started.
                documentHost = Uri.parse(url).host.orEmpty()
                // Scripts run after every load as well as at document start when supported. Each
                // script may therefore run twice on one page.
                injectedScripts.forEach { view.evaluateJavascript(it, null) }
                onPageLoaded(url)
            }

            // Returning true tells the system the loss was handled, so the app process keeps
            // running. This WebView is then detached and destroyed, and cannot be reused.
            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail,
            ): Boolean {
                // La perte du renderer n'est traitee qu'une seule fois.
                if (unusable) return true
                unusable = true
                Log.e(
                    "Chromium",
                    "WebView renderer " +
                        "${if (detail.didCrash()) "crashed" else "killed"} " +
                        "priority=${detail.rendererPriorityAtExit()}",
                )
                // The trace is closed with a reason that tells a crash from a kill.
                AppLogSession.finishWebViewTrace(
                    "renderer-${if (detail.didCrash()) "crashed" else "killed"}",
                )
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
                // The host is told once, with a localized message, after the WebView is already
                // gone.
                onFatal(context.getString(R.string.webview_renderer_failed))
                return true
            }
        }
    }

    // Null unless browsing with ad blocking on; a null value disables both request blocking and
    // the cosmetic script.
    private val adRules = if (browsing && blockAds) AdBlocker.rules(context) else null
    private val ruffleAssets = RuffleAssetHandler(context.assets)
    private val contentAssets = RuntimeAssetHandler(context.filesDir)
    // Written by the page callbacks but read from shouldInterceptRequest and JavascriptInterface
    // methods, which WebView calls on other threads.
    @Volatile
    private var documentHost = ""

    // Scripts are kept in this order: the base helpers, then optional gamepad, site overrides,
    // runtimes, and browsing storage and ad scripts. An asset that comes back null is left out.
    private val injectedScripts = buildList<String> {
        addAll(listOfNotNull(
            context.asset("html5/webdomain.js"),
            context.asset("html5/webpause.js"),
            context.asset("html5/webcursor.js"),
            context.asset("html5/webframes.js"),
        ))
        if (gamepad) {
            context.asset("html5/webgamepad.js")?.let {
                // The installer call is appended so the gamepad support starts as soon as its
                // script is evaluated.
                add("$it" + "window.__swiffInstallWebGamepad();")
            }
        }
        if (siteOverrides) {
            // Each placeholder is replaced quotes included, so the string literal becomes the
            // inserted JSON object. A missing overrides file inserts an empty object.
            val overrides = context.asset("html5/site-overrides.json") ?: "{}"
            val focusLoopOptions = focusOptions(focusLoop, focusAnchor)
            context.asset("html5/webfullscreen.js")
                ?.replace("\"__SWIFF_SITE_OVERRIDES__\"", overrides)
                ?.replace("\"__SWIFF_FOCUS_OPTIONS__\"", focusLoopOptions)
                ?.let(::add)
        }
        if (injectedRuntimes.isNotBlank()) {
            context.asset("html5/webruntimes.js")?.let {
                // injectedRuntimes is inserted verbatim as the call's argument, so it must already
                // be a valid JavaScript expression.
                add("${it}window.__swiffInstallWebRuntimes($injectedRuntimes);")
            }
        }
        if (browsing) {
            context.asset("html5/webstorage.js")?.let(::add)
            // The cosmetic payload comes from the same rules that block requests in
            // shouldInterceptRequest.
            adRules?.let { rules ->
                context.asset("html5/adblock.js")?.let { script ->
                    add(script.replace("\"__SWIFF_AD_RULES__\"", AdBlocker.cosmeticPayload(rules)))
                }
            }
        }
    }

    init {
        // One trace is opened per runtime; the renderer callbacks close it when something goes
        // wrong.
        AppLogSession.startWebViewTrace()
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_VIEW_RENDERER_CLIENT_BASIC_USAGE)) {
            WebViewCompat.setWebViewRenderProcessClient(
                webView,
                object : WebViewRenderProcessClient() {
                // Counts unresponsive reports since the last responsive one. For example, three
                // reports followed by recovery log "after=3" and reset the count to 0.
                private var count = 0
                override fun onRenderProcessUnresponsive(
                    view: WebView,
                    renderer: WebViewRenderProcess?,
                ) {
                    count += 1
                    Log.e(
                        "Chromium",
                        "WebView renderer unresponsive count=$count",
                    )
                    // Every unresponsive report closes the trace, not only the first.
                    AppLogSession.finishWebViewTrace("renderer-unresponsive")
                }

                override fun onRenderProcessResponsive(
                    view: WebView,
                    renderer: WebViewRenderProcess?,
                ) {
                    Log.i(
                        "Chromium",
                        "WebView renderer responsive after=$count",
                    )
                    count = 0
                }
            })
        } else {
            Log.w("Chromium", "WebView renderer responsiveness callbacks unsupported");
        }

        // Les scripts sont aussi injectes au debut de chaque document
        // lorsque Chromium le permet.
        if (injectedScripts.isNotEmpty() &&
            WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
        ) {
            // The "*" pattern registers each script for every origin, before the page's own
            // scripts run. A script that fails to register does not stop the rest.
            injectedScripts.forEach { script ->
                // Un echec d'injection n'interrompt pas les autres scripts.
                runCatching {
                    WebViewCompat.addDocumentStartJavaScript(webView, script, setOf("*"))
                }
            }
        }
    }

    override val view: View = webView
    override val engine = "webview"
    // Reports no URL once the WebView is unusable, rather than querying a destroyed view.
    override val currentUrl: String? get() = if (unusable) null else webView.url
    override val canGoBack: Boolean get() = !unusable && webView.canGoBack()
    override val width: Int get() = webView.width
    override val height: Int get() = webView.height
    // Flash options apply to Flash and Shockwave pages; a browsed page gets no game bridges.
    override val capabilities = PlayerCapabilities.Web.copy(
        ruffleOptions = flashMode,
        flashRuntimeChoice = flashMode,
        newgroundsIntegration = !browsing,
        savedataBridge = !browsing,
    )
    // The adapter is created on first use and wraps this backend.
    override val input by lazy { WebInputAdapter(this) }

    // Browsed pages always pass. In game mode, only a document whose host isLocalHost accepts may
    // reach the bridges; other pages get silent no-ops.
    private val bridgeAllowed: Boolean
        get() = browsing || isLocalHost(documentHost)

    override fun setInputBridge(bridge: PlayerInputBridge) {
        // Removing first lets repeated calls replace the bridge. Chromium only exposes a newly
        // added interface to pages loaded afterwards.
        webView.removeJavascriptInterface("InputBridge")
        // Les appels ne sont relayes que depuis un document autorise.
        webView.addJavascriptInterface(object : PlayerInputBridge {
            @JavascriptInterface
            override fun typeText(text: String) {
                if (bridgeAllowed) bridge.typeText(text)
            }

            @JavascriptInterface
            override fun sendKey(keyCode: Int, down: Boolean) {
                if (bridgeAllowed) bridge.sendKey(keyCode, down)
            }

            @JavascriptInterface
            override fun setCursorState(state: String, visible: Boolean) {
                if (bridgeAllowed) bridge.setCursorState(state, visible)
            }

            @JavascriptInterface
            override fun setContentSize(width: Int, height: Int) {
                if (bridgeAllowed) bridge.setContentSize(width, height)
            }
        }, "InputBridge")
    }

    override fun setSavedataBridge(bridge: SavedataBridge) {
        // Same replacement as the input bridge, under the name "Savedata".
        webView.removeJavascriptInterface("Savedata")
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun restore(): String = if (bridgeAllowed) bridge.restore() else "{}"
            @JavascriptInterface
            fun sync(state: String) {
                if (bridgeAllowed) bridge.sync(state)
            }
        }, "Savedata")
    }

    override fun setLifecycleActive(active: Boolean) {
        if (unusable) return
        // Sauvegarde avant de suspendre la page.
        if (!active) flushStorage()
        if (active) {
            webView.onResume()
            webView.resumeTimers()
        } else {
            webView.onPause()
            // pauseTimers applies to all WebViews in the process, not only this one.
            webView.pauseTimers()
        }
    }

    override fun resume() = setPaused(false)

    override fun pause() = setPaused(true)

    override fun setPaused(paused: Boolean) {
        if (unusable) return
        if (paused) {
            // Pausing flushes storage, then asks the page to pause. The engine is only suspended
            // from the callback, after that script has finished.
            flushStorage()
            /* Laisser le shim s'executer avant de suspendre le moteur. */
            webView.evaluateJavascript(
                "window.__swiffPauseContent ? " +
                    "window.__swiffPauseContent(true) : " +
                    "window.swiffSetPaused && window.swiffSetPaused(true);",
            ) {
                // Runs once the script returns. __swiffPauseContent is preferred, then
                // swiffSetPaused; if neither exists, the engine is still paused.
                webView.onPause()
                webView.pauseTimers()
            }
        } else {
            // Resuming restarts the engine first, then tells the page to resume through the same
            // two hooks.
            webView.resumeTimers()
            webView.onResume()
            evaluateJavascript(
                "window.__swiffPauseContent ? " +
                    "window.__swiffPauseContent(false) : " +
                    "window.swiffSetPaused && window.swiffSetPaused(false);",
            )
            // Masque les overlays Ruffle a la reprise.
            evaluateJavascript(
                "window.swiffHideRuffleOverlays && " +
                    "window.swiffHideRuffleOverlays();",
            )
        }
    }

    private fun flushStorage() {
        // Both helpers are guarded by existence checks, so pages without them are unaffected. This
        // call is skipped once the WebView is unusable.
        evaluateJavascript(
            "window.swiffTryFlushSavedata && " +
                "window.swiffTryFlushSavedata(); " +
                "window.__swiffWebStorageSync && " +
                "window.__swiffWebStorageSync();",
        )
    }

    override fun setVolume(volume: Float) {
        // The volume is clamped before reaching the page, e.g. 1.5 becomes 1.0 and -0.2 becomes
        // 0.0.
        evaluateJavascript(
            "window.swiffSetVolume && window.swiffSetVolume(${volume.coerceIn(0f, 1f)});",
        )
    }

    override fun goBack() {
        if (unusable) return
        webView.goBack()
    }

    override fun dispatchKeyEvent(event: KeyEvent) =
        if (unusable) false else webView.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (unusable) return false
        // Les evenements de survol passent par onHoverEvent.
        return if (
            event.actionMasked == MotionEvent.ACTION_HOVER_ENTER ||
            event.actionMasked == MotionEvent.ACTION_HOVER_MOVE ||
            event.actionMasked == MotionEvent.ACTION_HOVER_EXIT
        ) {
            // Hover enter, move and exit go to onHoverEvent; every other generic motion, such as
            // scroll or joystick input, goes through dispatchGenericMotionEvent.
            webView.onHoverEvent(event)
        } else {
            webView.dispatchGenericMotionEvent(event)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent) =
        if (unusable) false else webView.dispatchTouchEvent(event)

    override fun loadUrl(url: String) {
        if (unusable) return
        // Every requested URL is logged before loading.
        Log.i("Runtime", "WebView loadUrl $url")
        webView.loadUrl(url)
    }

    override fun evaluateJavascript(script: String) {
        if (unusable) return
        webView.evaluateJavascript(script, null)
    }

    override fun requestRuntimeFocus() = focusPlayer(this)

    override fun stop() {
        if (unusable) return
        // Storage is flushed before loading stops.
        flushStorage()
        webView.stopLoading()
    }

    override fun destroy() {
        if (unusable) return
        // The flush must be sent before unusable is set, because evaluateJavascript returns early
        // once the flag is true.
        flushStorage()
        // Later calls become no-ops at once, while the WebView itself stays alive for
        // STORAGE_FLUSH_GRACE_MILLIS on the main looper before being destroyed.
        unusable = true
        // Laisse le vidage du stockage s'executer avant la destruction.
        Handler(Looper.getMainLooper()).postDelayed(
            { webView.destroy() },
            STORAGE_FLUSH_GRACE_MILLIS,
        )
    }
}
