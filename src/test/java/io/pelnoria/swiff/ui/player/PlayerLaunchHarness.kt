package io.pelnoria.swiff.ui.player

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.RuntimeServer
import io.pelnoria.swiff.data.runtime.SharedRuntimeServer
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.data.swfMovie
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.domain.supportsWineRuntimes
import io.pelnoria.swiff.ui.screens.playerProxyHandler
import io.pelnoria.swiff.ui.state.EffectivePlayerSettings
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowWebView
import org.webrtc.EglBase

/**
 * Launches a game's player the way the player screen (ui/screens/GamePlayerScreens.kt) does, on
 * the AppContainer SwiffApplication builds: the game's [GamePlayerViewModel] from its factory,
 * the effective settings it publishes, and the backend PlayerContent builds from them (the remote
 * viewer for a remote-play guest, otherwise createPlayerBackend with the request the screen's own
 * playerBackendRequest builds).
 */
class PlayerLaunchHarness {
    val container: AppContainer = startedContainer()
    val context: Context = container.appContext
    private val viewModels = ViewModelStore()
    private val wineDelegate = DeviceArchitecture::class.java.getDeclaredField("supportsWine\$delegate")
        .apply { isAccessible = true }.get(null)
    private val wineValue = wineDelegate.javaClass.getDeclaredField("_value").apply { isAccessible = true }
    private var cachedWine: Any? = null
    private var wineChanged = false

    /** The runtime server and proxy, built only when a backend or the test asks, as the screen does. */
    val server: Lazy<RuntimeServer> = lazy { SharedRuntimeServer.get(context.applicationContext) }

    private var launches = 0

    /** A new player screen's view model for [gameId] (one per launch, as each screen gets its own). */
    fun viewModel(gameId: String, remoteHello: ControlMessage.Hello? = null): GamePlayerViewModel =
        ViewModelProvider(viewModels, GamePlayerViewModelFactory(gameId, container, remoteHello = remoteHello))["${gameId}#${++launches}", GamePlayerViewModel::class.java]

    /**
     * The settings the screen waits for (settings.loaded). The view model combines them on the
     * main thread, which is this test's thread, so its looper is run until they arrive.
     */
    fun effectiveSettings(viewModel: GamePlayerViewModel): EffectivePlayerSettings {
        var latest: EffectivePlayerSettings? = null
        val collector = CoroutineScope(Dispatchers.Unconfined)
        collector.launch { viewModel.settings.collect { latest = it } }
        try {
            val deadline = System.currentTimeMillis() + 30_000
            while (latest?.loaded != true) {
                check(System.currentTimeMillis() < deadline) { "The player settings never loaded" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            return latest!!
        } finally {
            collector.cancel()
        }
    }

    /** The proxy PlayerContent builds for [launch]. */
    fun proxy(viewModel: GamePlayerViewModel, launch: RuntimeLaunch, settings: EffectivePlayerSettings): Lazy<RuntimeProxyHandler> = lazy {
        playerProxyHandler(context, viewModel, launch, settings)
    }

    /** PlayerContent's choice of backend for [launch]. */
    fun backend(viewModel: GamePlayerViewModel, launch: RuntimeLaunch, settings: EffectivePlayerSettings): PlayerBackend {
        val hello = launch.remoteHello
        if (hello != null) {
            return RemotePlayerBackend(
                context,
                viewModel.remotePlay.eglContext ?: EglBase.create().eglBaseContext,
                viewModel.remotePlay,
                hello,
            )
        }
        return createPlayerBackend(launch.contentType, request(viewModel, launch, settings))
    }

    /** GamePlayerScreens.kt's private playerBackendRequest, called as PlayerContent calls it. */
    private fun request(viewModel: GamePlayerViewModel, launch: RuntimeLaunch, settings: EffectivePlayerSettings): PlayerBackendRequest {
        val build = Class.forName("io.pelnoria.swiff.ui.screens.GamePlayerScreensKt").declaredMethods
            .single { it.name == "playerBackendRequest" }.apply { isAccessible = true }
        val onFatal: (String) -> Unit = {}
        val onReady: () -> Unit = {}
        val onExit: () -> Unit = {}
        val onCursor: (String, Boolean) -> Unit = { _, _ -> }
        return build.invoke(
            null, context, null as Activity?, viewModel, launch, settings, server, proxy(viewModel, launch, settings),
            onFatal, onReady, onExit, onCursor,
        ) as PlayerBackendRequest
    }

    /** A launch of [contentType] content from [root], as RuntimeRepository hands one to the screen. */
    fun launch(gameId: String, contentType: RuntimeContentType, root: java.io.File, entry: String) = RuntimeLaunch(
        gameId = gameId,
        title = gameId,
        swfUrl = root.resolve(entry).path,
        contentRoot = io.pelnoria.swiff.data.runtime.LocalContentRoot(root),
        swfRelativePath = entry,
        swfHash = "",
        saveNamespace = gameId,
        legacySaveHashes = emptyList(),
        proxyDomain = "",
        proxySwfUrl = "",
        proxyBaseUrl = "",
        proxyPageUrl = "",
        flashParameters = "",
        contentType = contentType,
    )

    /**
     * Imports a one-frame movie as the custom game "Carrot Dash" and makes Ruffle play it in the
     * Android WebView (the device gets a WebView; Ruffle's own page picks its web player, where a
     * new install seeds GeckoView). Returns the game's id.
     */
    suspend fun importWebViewFlashGame(): String {
        webViewVersion("120.0.6099.43")
        val settings = container.settingsRepository
        settings.setWebPlayer(WebPlayer.ANDROID_WEBVIEW)
        settings.setFlashRuntime(FlashRuntime.RUFFLE)
        settings.setRuntimeVariant(runtimeOptionKey(FlashRuntime.RUFFLE.id, "webPlayer"), WebPlayer.ANDROID_WEBVIEW.id)
        val movie = File(context.cacheDir, "Carrot Dash.swf").apply { writeBytes(swfMovie()) }
        container.customGameRepository.importSwf(Uri.fromFile(movie)).getOrThrow()
        return container.customGameRepository.observeAll().first().first { it.title == "Carrot Dash" }.id
    }

    /** The device's installed WebView package, as Android reports it (none on a bare Robolectric device). */
    fun webViewVersion(version: String) {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = version })
    }

    /**
     * The device's primary ABI. DeviceArchitecture reads Build.SUPPORTED_ABIS once per process, so
     * its cached answer is refreshed from the same ABI list.
     */
    fun primaryAbi(abi: String) {
        ShadowBuild.setSupportedAbis(arrayOf(abi))
        if (!wineChanged) cachedWine = wineValue.get(wineDelegate)
        wineChanged = true
        wineValue.set(wineDelegate, supportsWineRuntimes(listOf(abi)))
    }

    fun close() {
        viewModels.clear()
        if (wineChanged) wineValue.set(wineDelegate, cachedWine)
    }
}

/** The player's WebView under [view] (the player screen's window), if it has one. */
fun findWebView(view: android.view.View): android.webkit.WebView? = when (view) {
    is android.webkit.WebView -> view
    is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

/**
 * Robolectric's runner, except that its sandbox also loads the app's J2ME emulator glue
 * (javax.microedition.*: MicroPlayerView and the rest). Robolectric never loads javax.* classes
 * into its sandbox, so without this J2mePlayerBackend would link MicroPlayerView against a second,
 * non-sandbox copy of the Android classes.
 */
class MidletSandboxRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        MidletAcquiringConfiguration(super.createClassLoaderConfig(method))
}

private fun <T> InstrumentationConfiguration.field(name: String): T {
    val field = InstrumentationConfiguration::class.java.getDeclaredField(name).apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    return field.get(this) as T
}

private class MidletAcquiringConfiguration(base: InstrumentationConfiguration) : InstrumentationConfiguration(
    base.field("classNameTranslations"),
    base.field("interceptedMethods"),
    base.field("instrumentedPackages"),
    base.field("instrumentedClasses"),
    base.field("classesToNotAcquire"),
    base.field("packagesToNotAcquire"),
    base.field("classesToNotInstrument"),
    base.field("packagesToNotInstrument"),
    base.field("classesToNotInstrumentRegex"),
) {
    override fun shouldAcquire(name: String): Boolean =
        name.startsWith("javax.microedition.") || super.shouldAcquire(name)

    override fun equals(other: Any?): Boolean = other is MidletAcquiringConfiguration && super.equals(other)

    override fun hashCode(): Int = super.hashCode() * 31 + 1
}
