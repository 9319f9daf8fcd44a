package io.pelnoria.swiff.ui.player

import android.app.Activity
import android.content.Context
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.RuntimeServer
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile

/**
 * Everything a player backend needs for one launch: settings plus callbacks back to the UI. The
 * server, proxy handler and browse proxy are passed as functions, so a backend gets them only when
 * it calls them. browseProxy returns null unless a caller supplies one. The browsing and injection
 * fields default to off or empty, so a plain play request can leave them out. activity may be
 * null.
 */
class PlayerBackendRequest(
    val context: Context,
    val activity: Activity?,
    val flashRuntime: FlashRuntime,
    val webPlayer: WebPlayer,
    val runtimeOptions: Map<String, String> = emptyMap(),
    val shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
    val embeddedFlash: Boolean,
    val unityVersion: String,
    val flashPlayer: String,
    val shockwavePlayer: String = "",
    val screenWidth: Int,
    val screenHeight: Int,
    val stretchResolution: Boolean,
    val quality: String,
    val performanceProfile: RuntimePerformanceProfile,
    val logLevel: AppLogLevel,
    val webServer: () -> RuntimeServer,
    val proxyHandler: () -> RuntimeProxyHandler,
    val browseProxy: () -> BrowseProxy? = { null },
    val onFatal: (String) -> Unit,
    val onReady: () -> Unit,
    val onCursor: (String, Boolean) -> Unit,
    val onContentSize: (Int, Int) -> Unit = { _, _ -> },
    val onConsole: (String, String) -> Unit,
    val onExit: () -> Unit,
    val desktopDebug: Boolean = false,
    val desktopTarget: String = "",
    /** Raw in-app browsing. */
    val browsing: Boolean = false,
    /** UA to use during browsing, e.g. "desktop_chrome". */
    val userAgent: String = "desktop_chrome",
    /** "Only game contents" — show the game alone, without the page around it. */
    val onlyGameContent: Boolean = false,
    /** Alignment of the game in play mode, "center" by default. */
    val gameAlignment: String = "center",
    /** "Block ads". */
    val blockAds: Boolean = false,
    /** "Block URL redirections". */
    val blockUrlRedirections: Boolean = false,
    /** "Inject runtimes" — ids of the runtimes to inject. */
    val injectedRuntimes: String = "",
    val injectFlashRuntime: Boolean = false,
    val injectShockwaveRuntime: Boolean = false,
    val injectUnityRuntime: Boolean = false,
    /** Called with the page URL once the page has loaded. */
    val onPageLoaded: (String) -> Unit = {},
)
