/*
 * Picks and builds the player backend for a piece of content. resolveRuntimeRoute combines the
 * content type, chosen engine, web player and device support into a route. createPlayerBackend
 * then checks in order: desktop debug, the route's availability error, Wine routes, J2ME, native
 * Ruffle, and finally GeckoView versus Android WebView. Embedded Flash is routed as FLASH no
 * matter its declared type, both here and in usesLinuxRuntime. The small predicates decide whether
 * a type needs the local web server and whether direct gamepad input is offered.
 */
package io.pelnoria.swiff.ui.player

import android.util.Log
import io.pelnoria.rufflenative.NativeBridge
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.runtime.WebViewSupport
import io.pelnoria.swiff.data.runtime.resolveRuntimeRoute
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.webUserAgent
import io.pelnoria.swiff.linux.FlashpointNavigator

/**
 * A null contentType gives false without resolving a route; otherwise the answer is the resolved
 * route's usesWine flag.
 */
fun usesLinuxRuntime(
    contentType: RuntimeContentType?,
    flashRuntime: FlashRuntime,
    webPlayer: WebPlayer = WebPlayer.ANDROID_WEBVIEW,
    embeddedFlash: Boolean = false,
    runtimeOptions: Map<String, String> = emptyMap(),
    shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
): Boolean = contentType != null && resolveRuntimeRoute(
    type = if (embeddedFlash) RuntimeContentType.FLASH else contentType,
    engine = flashRuntime,
    webPlayer = webPlayer,
    wineSupported = DeviceArchitecture.supportsWine,
    shockwaveRuntime = shockwaveRuntime,
    engineOptions = runtimeOptions,
).usesWine

/**
 * Only J2ME and WEB content skip the local web server; for example FLASH gives true and WEB gives
 * false.
 */
fun contentTypeNeedsWebServer(contentType: RuntimeContentType): Boolean =
    contentType != RuntimeContentType.J2ME && contentType != RuntimeContentType.WEB

/**
 * A null type differs from both excluded values, so it counts as supporting direct gamepad input.
 */
fun contentTypeSupportsDirectGamepad(contentType: RuntimeContentType?): Boolean =
    contentType != RuntimeContentType.J2ME && contentType != RuntimeContentType.SCRATCH

/**
 * Adds one more exclusion: Flash content played by AWAY_FL. For example SHOCKWAVE with AWAY_FL
 * gives true, but FLASH with AWAY_FL gives false.
 */
fun supportsDirectGamepad(
    contentType: RuntimeContentType?,
    flashRuntime: FlashRuntime,
): Boolean = contentTypeSupportsDirectGamepad(contentType) &&
    (contentType != RuntimeContentType.FLASH || flashRuntime != FlashRuntime.AWAY_FL)

fun createPlayerBackend(
    contentType: RuntimeContentType,
    request: PlayerBackendRequest,
): PlayerBackend {
    // Unlike usesLinuxRuntime, this call also passes whether native Ruffle is available.
    val route = resolveRuntimeRoute(
        type = if (request.embeddedFlash) RuntimeContentType.FLASH else contentType,
        engine = request.flashRuntime,
        webPlayer = request.webPlayer,
        wineSupported = DeviceArchitecture.supportsWine,
        ruffleNativeAvailable = NativeBridge.available,
        shockwaveRuntime = request.shockwaveRuntime,
        engineOptions = request.runtimeOptions,
    ).let { preferredRoute ->
        if (
            preferredRoute.webPlayer == WebPlayer.ANDROID_WEBVIEW &&
            !WebViewSupport.supportsPlayer(request.context)
        ) {
            // Only the web player is replaced; every other part of the route, including its
            // availability error, stays as resolved.
            Log.i("Runtime", "Android WebView is unavailable or older than 100; using GeckoView")
            preferredRoute.copy(webPlayer = WebPlayer.GECKOVIEW)
        } else {
            preferredRoute
        }
    }
    // Desktop debug returns before the availability check, so it builds a navigator backend even
    // when the route reports an error.
    if (request.desktopDebug) {
        Log.d("Runtime", "Creating Linux debug desktop backend")
        return LinuxPlayerBackend(
            context = request.context,
            displayWidth = request.screenWidth,
            displayHeight = request.screenHeight,
            stretchResolution = request.stretchResolution,
            performanceProfile = request.performanceProfile,
            runtimeOptions = request.runtimeOptions,
            level = request.logLevel,
            program = LinuxProgram.NAVIGATOR,
            desktopDebug = true,
            desktopTarget = request.desktopTarget,
            onFatal = request.onFatal,
            onReady = request.onReady,
            onCursor = request.onCursor,
            onExit = request.onExit,
        )
    }
    // Throws IllegalStateException carrying the route's message when the error is non-blank; null
    // or blank passes.
    check(route.availabilityError.isNullOrBlank()) { route.availabilityError.orEmpty() }
    if (route.usesWine) {
        Log.d("Runtime", "Creating Linux player backend")
        // Navigator takes precedence over the Shockwave projector; any other Wine route uses the
        // Flash projector.
        val program = when {
            route.usesNavigator -> LinuxProgram.NAVIGATOR
            route.usesShockwaveWine -> LinuxProgram.SHOCKWAVE_PROJECTOR
            else -> LinuxProgram.FLASH_PROJECTOR
        }
        return LinuxPlayerBackend(
            context = request.context,
            displayWidth = request.screenWidth,
            displayHeight = request.screenHeight,
            stretchResolution = request.stretchResolution,
            performanceProfile = request.performanceProfile,
            runtimeOptions = request.runtimeOptions,
            level = request.logLevel,
            program = program,
            unityVersion = when {
                // A route using the Unity plugin gets the requested version as is, even if blank.
                // Otherwise injection only applies to the navigator with the plugin present, and a
                // blank version becomes "5.x". Any other case passes "".
                route.usesUnityPlugin -> request.unityVersion
                request.injectUnityRuntime &&
                    program == LinuxProgram.NAVIGATOR &&
                    FlashpointNavigator.hasUnityPlugin(request.context) ->
                    request.unityVersion.ifBlank { "5.x" }
                else -> ""
            },
            directorPlugin = request.injectShockwaveRuntime &&
                program == LinuxProgram.NAVIGATOR,
            flashPlayer = if (program == LinuxProgram.FLASH_PROJECTOR) request.flashPlayer else "",
            shockwavePlayer = if (program == LinuxProgram.SHOCKWAVE_PROJECTOR) {
                request.shockwavePlayer
            } else {
                ""
            },
            onFatal = request.onFatal,
            onReady = request.onReady,
            onCursor = request.onCursor,
            onExit = request.onExit,
        )
    }
    // Checked after the Wine branch, so a Wine route wins over this one.
    if (contentType == RuntimeContentType.J2ME) {
        Log.d("Runtime", "Creating J2ME player backend")
        return J2mePlayerBackend(
            context = request.context,
            activity = request.activity,
            onFatal = request.onFatal,
            onReady = request.onReady,
            onExit = request.onExit,
        )
    }
    // Tested on the resolved route rather than on request.flashRuntime.
    if (route.flashRuntime == FlashRuntime.RUFFLE_NATIVE) {
        Log.d("Runtime", "Creating native Ruffle player backend")
        return NativeRufflePlayerBackend(
            context = request.context,
            renderWidth = request.screenWidth,
            renderHeight = request.screenHeight,
            renderQuality = request.quality,
            blockUrlRedirections = request.blockUrlRedirections,
            onFatal = request.onFatal,
            onReady = request.onReady,
        )
    }

    // True only when onlyGameContent is set and the content is WEB or HTML5; for example FLASH
    // with onlyGameContent gives false.
    val injectTouchControls = request.onlyGameContent && (
        contentType == RuntimeContentType.WEB || contentType == RuntimeContentType.HTML5
    )
    // Set for HTML5 and Shockwave regardless of onlyGameContent.
    val touchTapMapping = contentType == RuntimeContentType.HTML5 ||
        contentType == RuntimeContentType.SHOCKWAVE
    // For both web players, flashMode covers Flash and Shockwave, and only WEB content (a web page
    // shortcut) is browsed.
    return if (route.webPlayer == WebPlayer.GECKOVIEW) {
        Log.d("Runtime", "Creating GeckoView player backend")
        // request.webServer() is called only on this branch; the WebView backend is built without
        // it.
        GeckoPlayerRuntime(
            context = request.context,
            flashMode = contentType == RuntimeContentType.FLASH ||
                contentType == RuntimeContentType.SHOCKWAVE,
            runtimeServer = request.webServer(),
            proxyHandler = request.proxyHandler,
            browseProxy = request.browseProxy,
            onFatal = request.onFatal,
            onReady = request.onReady,
            onCursor = request.onCursor,
            onContentSize = request.onContentSize,
            onConsole = request.onConsole,
            browsing = contentType == RuntimeContentType.WEB,
            agent = webUserAgent(request.userAgent),
            onlyGameContent = injectTouchControls,
            stretchContent = request.stretchResolution,
            gameAlignment = request.gameAlignment,
            gamepadBridge = touchTapMapping,
            blockAds = request.blockAds,
            blockUrlRedirections = request.blockUrlRedirections,
            injectedRuntimes = request.injectedRuntimes,
            onPageLoaded = request.onPageLoaded,
        )
    } else {
        Log.d("Runtime", "Creating WebView player backend")
        // The WebView backend receives the same values under other names: siteOverrides gets the
        // touch-control flag, focusLoop the stretch setting, focusAnchor the alignment, and
        // gamepad the tap mapping. onReady, onCursor and onContentSize are not passed.
        WebViewPlayerRuntime(
            context = request.context,
            flashMode = contentType == RuntimeContentType.FLASH ||
                contentType == RuntimeContentType.SHOCKWAVE,
            proxyHandler = request.proxyHandler,
            onConsole = request.onConsole,
            onFatal = request.onFatal,
            browsing = contentType == RuntimeContentType.WEB,
            agent = webUserAgent(request.userAgent),
            siteOverrides = injectTouchControls,
            focusLoop = request.stretchResolution,
            focusAnchor = request.gameAlignment,
            gamepad = touchTapMapping,
            blockAds = request.blockAds,
            blockUrlRedirections = request.blockUrlRedirections,
            injectedRuntimes = request.injectedRuntimes,
            onPageLoaded = request.onPageLoaded,
        )
    }
}
