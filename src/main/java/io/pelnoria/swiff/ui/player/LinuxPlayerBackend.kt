/*
 * Runs a guest program on an emulated X server and exposes it as a PlayerBackend. start() checks
 * and deploys the chosen program, then launches it through WineEnvironment. windowWatcher picks
 * the stage window from X window events. The chain adoptStageWindow → markStageReady →
 * requestPlayerSetup → finishPlayerSetup ends in one onReady call, sending Ctrl+F with a retry and
 * a timeout when the launch asks for it. A polling startup timeout calls onFatal if no stage ever
 * becomes ready. Android keys, text and pointer input become X keyboard and pointer injections,
 * with view coordinates mapped to screen and then stage-window coordinates. configureDrives,
 * setProxyPort, setProxyDomains and setSavedataBridge must run before start(), because the first
 * three are ignored or too late afterwards and the bridge reads values that configureDrives sets.
 */
package io.pelnoria.swiff.ui.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import com.caltania.alsaserver.ALSAClient
import com.caltania.renderer.GPUImage
import com.caltania.widget.XServerView
import com.caltania.xserver.Bitmask
import com.caltania.xserver.Keyboard
import com.caltania.xserver.Pointer
import com.caltania.xserver.Window
import com.caltania.xserver.WindowManager
import com.caltania.xserver.XKeycode
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.remoteplay.AudioSink
import io.pelnoria.swiff.data.repository.CustomDrive
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeContentEntry
import io.pelnoria.swiff.data.runtime.RuntimeContentRoot
import io.pelnoria.swiff.data.runtime.SavedataBridge
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.linux.FlashProjector
import io.pelnoria.swiff.linux.FlashpointNavigator
import io.pelnoria.swiff.linux.LinuxSavedata
import io.pelnoria.swiff.linux.ShockwaveProjector
import io.pelnoria.swiff.linux.WineDesktop
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.WineDriveManager
import io.pelnoria.swiff.linux.wine.WineEnvironment
import io.pelnoria.swiff.linux.wine.WinePaths
import io.pelnoria.swiff.linux.wine.resolveGraphicsSelection
import java.io.File

/**
 * onCursor receives a cursor kind and whether the guest cursor is hidden. onFatal receives a
 * user-facing message. onReady fires once per successful setup. onExit fires only when the guest
 * exits after its stage was ready, or in desktopDebug.
 */
class LinuxPlayerBackend(
    private val context: Context,
    displayWidth: Int,
    displayHeight: Int,
    stretchResolution: Boolean,
    private val performanceProfile: RuntimePerformanceProfile,
    private val runtimeOptions: Map<String, String>,
    level: AppLogLevel,
    private val program: LinuxProgram,
    private val unityVersion: String = "",
    private val directorPlugin: Boolean = false,
    private val flashPlayer: String = "",
    private val shockwavePlayer: String = "",
    private val desktopDebug: Boolean = false,
    private val desktopTarget: String = "",
    private val onFatal: (String) -> Unit,
    private val onReady: () -> Unit,
    private val onCursor: (String, Boolean) -> Unit,
    private val onExit: () -> Unit,
) : PlayerBackend {
    /**
     * unityVersion takes priority over program. For example, NAVIGATOR with a non-blank
     * unityVersion yields "unity-webplayer". The id decides both the graphics selection and the
     * option key for the performance profile.
     */
    private val runtimeId = when {
        unityVersion.isNotBlank() -> "unity-webplayer"
        program == LinuxProgram.NAVIGATOR -> WebPlayer.FLASHPOINT_NAVIGATOR.id
        program == LinuxProgram.FLASH_PROJECTOR -> FlashRuntime.OG_PLAYER.id
        else -> ShockwaveRuntime.OG_PLAYER.id
    }
    /**
     * Passed to every deploy and launch call below, so all programs share one graphics choice per
     * backend.
     */
    private val graphics = resolveGraphicsSelection(runtimeId, runtimeOptions)
    private val environment = WineEnvironment(context, displayWidth, displayHeight, level)
    private val driveManager = WineDriveManager(context)
    /**
     * Besides rendering the X server, serverView is the queue for every post and postDelayed in
     * this class, so callbacks, retries and timeouts run on its thread.
     */
    private val serverView = XServerView(context, environment.xServer)
    private val navigator = program == LinuxProgram.NAVIGATOR
    private val unity = unityVersion.isNotBlank()
    /**
     * A non-blank per-runtime option wins. If it yields no value, unity content falls back to
     * COMPATIBILITY and everything else to the constructor's performanceProfile.
     */
    private val profile = runtimeOptions[runtimeOptionKey(runtimeId, "performanceProfile")]
        ?.takeIf { it.isNotBlank() }?.let { RuntimePerformanceProfile.fromId(it) }
        ?: if (unity) RuntimePerformanceProfile.COMPATIBILITY else performanceProfile

    /**
     * Set by configureDrives or start. setSavedataBridge reads it to name the navigator profile.
     */
    private var gameId = ""
    /**
     * Result of driveManager.prepare, stays null until configureDrives runs. It is passed into
     * LinuxSavedata.
     */
    private var saveFiles: File? = null
    private var savedata: LinuxSavedata? = null
    private var flashPlugin = false
    /**
     * Non-null once a launch has begun; startDesktop stores "desktop". Failed launches reset it to
     * null. Fault handling, the startup timeout and the pre-launch setters all check it.
     */
    private var startedUrl: String? = null
    /**
     * Set once by finishPlayerSetup, and it guards against running setup twice.
     */
    private var playerReady = false
    /**
     * Set once by markStageReady. After that, startup progress, timeouts and guest faults are no
     * longer tracked.
     */
    private var stageReady = false
    /**
     * Counts stage repaints that were large enough to sample. Reset for each attempt and each
     * adopted window.
     */
    private var paintedUpdates = 0
    /**
     * Taken from the launch capabilities in start(). When false, a ready stage finishes setup
     * without the Ctrl+F hotkey.
     */
    private var needsFullscreenHotkey = false
    private var fullscreenRequested = false
    /**
     * paused and lifecycleActive are separate gates. The guest runs again only when paused is
     * false and lifecycleActive is true.
     */
    private var paused = false
    private var lifecycleActive = true
    private var destroyed = false
    /**
     * All three timestamps are SystemClock.elapsedRealtime milliseconds. windowMappedAt marks
     * stage adoption, attemptStartedAt the launch, lastProgressAt the latest window activity.
     */
    private var windowMappedAt = 0L
    private var attemptStartedAt = 0L
    private var lastProgressAt = 0L
    /**
     * The adopted stage window. The renderer is bound to it, and pointer mapping and stage checks
     * use it.
     */
    private var fullscreenWindow: Window? = null
    /**
     * Target for keyboard focus. It starts as the stage, but for navigator it moves to later large
     * windows and falls back to the stage when they unmap.
     */
    private var inputWindow: Window? = null
    /**
     * Runs once, FULLSCREEN_RETRY_MILLIS after the hotkey, and never reposts itself. If the stage
     * now covers the screen, setup finishes; otherwise focus is restored and the hotkey is sent
     * one more time.
     */
    private val fullscreenRetry = Runnable {
        val window = fullscreenWindow
        if (destroyed || window == null || playerReady || paused || !fullscreenRequested) return@Runnable
        if (isFullscreen(window)) finishPlayerSetup(window) else {
            environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
            sendFullscreenHotkey()
        }
    }
    /**
     * Finishes setup with the stage at whatever size it has, so the player never waits for
     * fullscreen longer than FULLSCREEN_TIMEOUT_MILLIS.
     */
    private val fullscreenTimeout = Runnable {
        val window = fullscreenWindow
        if (!destroyed && window != null && !playerReady) finishPlayerSetup(window)
    }
    /**
     * Registered in init. In the callbacks below, the order of the early returns decides which
     * window becomes the stage.
     */
    private val windowWatcher = object : WindowManager.OnWindowModificationListener {
        // Every map counts as startup progress before any filtering. In desktopDebug, maps are
        // ignored entirely.
        override fun onMapWindow(window: Window) {
            if (destroyed || desktopDebug) return
            noteStartupProgress()
            Log.i("Linux", "Window mapped: id=${window.id} name='${window.name}' class='${window.className}' "
                + "${window.width.toInt()}x${window.height.toInt()}")
            // Only while no stage exists, and only for a window whose class contains
            // "projector.exe" and whose size is 300–360 wide and 60–170 high.
            if (program == LinuxProgram.SHOCKWAVE_PROJECTOR && fullscreenWindow == null
                && window.className.contains("projector.exe")
                && window.width.toInt() in 300..360 && window.height.toInt() in 60..170
            ) {
                // A small projector dialog before the stage exists is answered with Enter.
                environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
                // The 200 ms delay lets the dialog take focus first. Enter is skipped if a stage
                // was adopted in the meantime.
                serverView.postDelayed({
                    if (!destroyed && fullscreenWindow == null) {
                        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
                    }
                }, 200)
                return
            }
            // Unity promotion is tried first, so a class-less plugin window can become the stage
            // even after another window was adopted.
            if (promoteUnityStage(window)) return
            // For navigator, windows outside program.wmClasses are dropped before the stage-exists
            // branch. Projectors skip this filter there, so any large window counts.
            if (navigator && program.wmClasses.none { window.className.contains(it) }) return
            // Once a stage exists, a later window of at least 320x200 is taken as a sign that
            // content is up. The stage, not the new window, is marked ready.
            if (fullscreenWindow != null && window.width >= 320 && window.height >= 200) {
                if (navigator) {
                    // For navigator, keyboard input goes to the newly mapped window, while the
                    // stage stays bound to the renderer.
                    inputWindow = window
                    environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
                }
                markStageReady(fullscreenWindow!!)
                return
            }
            // Before a stage exists, windows of other classes, or under 320x200, can never be
            // adopted.
            if (!navigator && program.wmClasses.none { window.className.contains(it) }) return
            if (window.width < 320 || window.height < 200) return
            val fullscreen = fullscreenWindow
            if (fullscreen != null) {
                environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
                return
            }
            // The first large enough window of the program becomes the stage.
            adoptStageWindow(window)
            // windowMappedAt was just set by adoptStageWindow, so this logs the time from launch
            // to adoption.
            Log.i("Linux", "Legacy stage window adopted ${window.width.toInt()}x${window.height.toInt()} " +
                "after ${windowMappedAt - attemptStartedAt} ms")
            environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
        }

        // Only matters once a stage exists. If a secondary window disappears, input and focus fall
        // back to the stage so keys do not go to a gone window.
        override fun onUnmapWindow(window: Window) {
            val fullscreen = fullscreenWindow ?: return
            if (destroyed || window == fullscreen) return
            if (inputWindow == window) inputWindow = fullscreen
            // Focus is moved only if the vanishing window held it; otherwise the current focus is
            // left alone.
            if (environment.xServer.windowManager.getFocusedWindow() == window) {
                environment.xServer.windowManager.setFocus(fullscreen, WindowManager.FocusRevertTo.POINTER_ROOT)
            }
        }

        // Progress is noted for every window, even before a stage exists, so any repainting keeps
        // the idle timeout from firing.
        override fun onUpdateWindowContent(window: Window) {
            noteStartupProgress()
            val fullscreen = fullscreenWindow ?: return
            if (destroyed || stageReady || window.width < 320 || window.height < 200) return
            // Repaints of the stage or of any window nested under it count. The loop walks parent
            // links up to the root.
            var belongsToStage = window == fullscreen
            var ancestor = window.parent
            while (!belongsToStage && ancestor != null) {
                if (ancestor == fullscreen) belongsToStage = true
                ancestor = ancestor.parent
            }
            if (!belongsToStage) return
            val content = window.content ?: return
            // A GPU-backed texture has no CPU pixel buffer to sample, so it is accepted as content
            // at once.
            if (content.texture is GPUImage) {
                markStageReady(fullscreen)
                return
            }
            val data = content.data ?: return
            val width = content.width
            val height = content.height
            // The buffer must hold at least width*height 32-bit pixels. A smaller or 1-pixel
            // surface is skipped without counting as a repaint.
            if (width <= 1 || height <= 1 || data.capacity() < width * height * 4) return
            paintedUpdates++
            if (paintedUpdates == 1) {
                Log.i("Linux", "Legacy stage started painting after ${SystemClock.elapsedRealtime() - windowMappedAt} ms")
            }
            // Samples a 10x10 grid; any pixel differing from the first one counts as content.
            // A flat surface is only accepted after enough repaints and time.
            val minX = width / 10
            val maxX = width - minX * 2 - 1
            val minY = height / 6
            val maxY = height - minY - height / 10 - 1
            // Reads the top-left sample as the reference. The comparison below masks out the
            // highest byte of each 32-bit read.
            val reference = data.getInt((minY * width + minX) * 4)
            val moving = (0 until 10).any { row ->
                val y = minY + row * maxY / 9
                (0 until 10).any { column ->
                    val x = minX + column * maxX / 9
                    (data.getInt((y * width + x) * 4) xor reference) and 0xFFFFFF != 0
                }
            }
            // A flat surface needs both SOLID_PAINT_UPDATES repaints and SOLID_PAINT_GRACE_MS
            // since adoption before it is accepted.
            if (moving) markStageReady(fullscreen)
            else if (paintedUpdates >= SOLID_PAINT_UPDATES && SystemClock.elapsedRealtime() - windowMappedAt >= SOLID_PAINT_GRACE_MS) {
                Log.i("Linux", "Legacy stage accepted as a solid surface after $paintedUpdates repaints")
                markStageReady(fullscreen)
            }
        }

        // A resize can promote a Unity window. A resize that makes the stage cover the screen
        // finishes setup before the retry or timeout runs, and finishPlayerSetup cancels both.
        override fun onUpdateWindowGeometry(window: Window, resized: Boolean) {
            if (destroyed) return
            if (resized && promoteUnityStage(window)) return
            if (!playerReady && resized) {
                val fullscreen = fullscreenWindow
                if (fullscreen != null && window == fullscreen && isFullscreen(fullscreen)) {
                    finishPlayerSetup(fullscreen)
                }
            }
        }

        override fun onUpdateWindowAttributes(window: Window, mask: Bitmask) {
            // Only cursor attribute changes matter here.
            if (!mask.isSet(16384)) return
            updateCursor()
        }
    }

    /**
     * The view never takes Android focus. Keys reach the X keyboard through dispatchKeyEvent and
     * LinuxInputAdapter.key instead.
     */
    init {
        serverView.isFocusable = false
        serverView.isFocusableInTouchMode = false
        environment.xServer.setRenderer(serverView.renderer)
        // The renderer draws the guest cursor only in desktopDebug. Otherwise updateCursor reports
        // the cursor to the host through onCursor.
        serverView.renderer.setCursorVisible(desktopDebug)
        serverView.renderer.setStretchResolution(stretchResolution)
        // Faults arrive off the view thread and are posted. They are reported only during a real
        // launch that has not painted yet; later faults are ignored.
        environment.onFault = { message ->
            serverView.post {
                if (destroyed || desktopDebug || stageReady || startedUrl == null) return@post
                Log.e("Linux", "The guest could not start: $message")
                onFatal(context.getString(R.string.flash_runtime_guest_fault, message))
            }
        }
        // An exit after the stage is ready, or in desktopDebug, is a normal end. An exit before
        // any content painted is turned into a load failure.
        environment.onExit = { status ->
            serverView.post {
                if (destroyed) return@post
                if (desktopDebug || stageReady) onExit() else {
                    Log.e("Linux", "The guest exited with code $status before the content painted")
                    onFatal(context.getString(R.string.flash_runtime_load_failed))
                }
            }
        }
        // Registered after the renderer is attached, so the first window events see a configured
        // renderer.
        environment.xServer.windowManager.addOnWindowModificationListener(windowWatcher)
    }

    override val view
        get() = serverView
    override val width
        get() = serverView.width
    override val height
        get() = serverView.height
    /**
     * Treated as locked when the window under the pointer has a hidden cursor and the pointer was
     * warped recently. hover, wheel and mouseButton then stop moving the pointer to absolute
     * positions.
     */
    override val pointerLocked: Boolean
        get() {
            if (destroyed) return false
            val pointed = environment.xServer.inputDeviceManager.pointWindow ?: return false
            val cursor = pointed.attributes?.cursor
            return cursor != null && !cursor.isVisible && environment.xServer.pointer.isWarpedRecently
        }
    override val engine = when (program) {
        LinuxProgram.NAVIGATOR -> "fpnavigator"
        LinuxProgram.FLASH_PROJECTOR -> "og-player"
        LinuxProgram.SHOCKWAVE_PROJECTOR -> "shockwave-projector"
    }
    override val capabilities = PlayerCapabilities(
        mouse = true,
        pointerIsMouse = true,
        virtualMouse = true,
        onScreenDispatch = true,
        gamepadDispatch = true,
        softKeyboard = true,
        volume = true,
        flashRuntimeChoice = true,
        proxy = true,
        savedataBridge = true,
    )
    override val input = LinuxInputAdapter()

    /**
     * The listener is set on ALSAClient itself rather than on this backend, so the last call wins.
     * A null sink clears it; otherwise each PCM buffer is forwarded with its size, rate and
     * channel count.
     */
    override fun setAudioSink(sink: AudioSink?) {
        ALSAClient.setPcmListener(sink?.let { currentSink ->
            { data, size, rate, channels -> currentSink.write(data, size, rate, channels) }
        })
    }

    /**
     * Only needed until the stage is ready. scheduleStartupTimeout measures idle time from this
     * value.
     */
    private fun noteStartupProgress() {
        if (!destroyed && !stageReady) lastProgressAt = SystemClock.elapsedRealtime()
    }

    /**
     * Shared by regular adoption and Unity promotion. Resetting windowMappedAt and paintedUpdates
     * makes the solid-surface grace count from this window.
     */
    private fun adoptStageWindow(window: Window) {
        fullscreenWindow = window
        inputWindow = window
        windowMappedAt = SystemClock.elapsedRealtime()
        paintedUpdates = 0
        noteStartupProgress()
    }

    /**
     * Ignores calls for a window that is no longer the stage, such as one replaced by Unity
     * promotion. It runs at most once.
     */
    private fun markStageReady(window: Window) {
        if (destroyed || stageReady || fullscreenWindow != window) return
        stageReady = true
        Log.i("Linux", "Legacy stage ready after ${SystemClock.elapsedRealtime() - windowMappedAt} ms")
        requestPlayerSetup()
    }

    /**
     * Called from markStageReady, resume and setLifecycleActive. If paused or not yet ready, it
     * returns, and the next resume calls it again.
     */
    private fun requestPlayerSetup() {
        val window = fullscreenWindow
        if (destroyed || paused || window == null || !stageReady) return
        environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
        if (!needsFullscreenHotkey) {
            finishPlayerSetup(window)
            return
        }
        // Cancelling both runnables before reposting leaves at most one pending retry and one
        // pending timeout per call.
        if (isFullscreen(window)) {
            // Already fullscreen: setup finishes without sending the hotkey.
            finishPlayerSetup(window)
        } else if (!fullscreenRequested || !playerReady) {
            fullscreenRequested = true
            sendFullscreenHotkey()
            serverView.removeCallbacks(fullscreenRetry)
            serverView.removeCallbacks(fullscreenTimeout)
            serverView.postDelayed(fullscreenRetry, FULLSCREEN_RETRY_MILLIS)
            serverView.postDelayed(fullscreenTimeout, FULLSCREEN_TIMEOUT_MILLIS)
        }
    }

    /**
     * Ctrl is pressed before F and released after it, so the guest sees F while Ctrl is held.
     */
    private fun sendFullscreenHotkey() {
        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT))
        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F))
        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F))
        environment.xServer.keyboard.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT))
        Log.i(
            "Linux",
            "Legacy fullscreen requested at ${environment.xServer.screenInfo.width}x${environment.xServer.screenInfo.height}",
        )
    }

    /**
     * Both sides must reach the X screen size. For example, on a 1280x720 screen, a 1280x720
     * window qualifies but 1280x719 does not.
     */
    private fun isFullscreen(window: Window): Boolean = window.width >= environment.xServer.screenInfo.width &&
        window.height >= environment.xServer.screenInfo.height

    /**
     * Runs once. It cancels the pending hotkey retry and timeout, binds the renderer to the stage
     * window, then calls onReady.
     */
    private fun finishPlayerSetup(window: Window) {
        if (destroyed || playerReady) return
        playerReady = true
        serverView.removeCallbacks(fullscreenRetry)
        serverView.removeCallbacks(fullscreenTimeout)
        serverView.renderer.setFullscreenWindow(window)
        Log.i(
            "Linux",
            "Legacy player ready with a ${window.width.toInt()}x${window.height.toInt()} " +
                "window at ${window.x.toInt()},${window.y.toInt()}",
        )
        onReady()
    }

    /**
     * For Unity content, adopts a window without a class name of at least 320x200
     * as the stage, unless it already is the stage.
     */
    private fun promoteUnityStage(window: Window): Boolean {
        // Returning false for the current stage keeps its own resizes from re-adopting it and
        // resetting the paint counters.
        if (!unity || window.className.isNotEmpty() || window.width < 320 || window.height < 200) return false
        if (window == fullscreenWindow) return false
        adoptStageWindow(window)
        environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
        Log.i(
            "Linux",
            "Unity stage is the plugin window ${window.width.toInt()}x${window.height.toInt()} " +
                "at ${window.rootX.toInt()},${window.rootY.toInt()}",
        )
        // Rebind the renderer when the player was already set up on an earlier window.
        if (playerReady) serverView.renderer.setFullscreenWindow(window)
        return true
    }

    /**
     * Must be set before start: the Shockwave deploy and the navigator launch read
     * environment.proxyPort then.
     */
    fun setProxyPort(port: Int) {
        environment.proxyPort = port
    }

    /**
     * Ignored after a launch has begun. Call it before setSavedataBridge, which reads gameId and
     * the prepared saveFiles.
     */
    fun configureDrives(gameId: String, drives: List<CustomDrive>) {
        if (startedUrl != null) return
        this.gameId = gameId
        saveFiles = driveManager.prepare(gameId, drives)
    }

    /**
     * Hosts can only change before launch. A write failure is logged and does not stop the launch.
     */
    fun setProxyDomains(hosts: Collection<String>) {
        if (destroyed || startedUrl != null) return
        runCatching { environment.writeHosts(hosts) }.onFailure { error ->
            Log.e("Linux", "Could not write the guest hosts file: ${error.message}", error)
        }
    }

    /**
     * Takes effect once; later calls are ignored. The resulting LinuxSavedata is restored and
     * started by start(), flushed on pause and stopped by destroy().
     */
    fun setSavedataBridge(bridge: SavedataBridge, contentPath: String) {
        if (destroyed || savedata != null) return
        val user = WinePaths.windowsUser(context)
        val launchPath = when (program) {
            LinuxProgram.NAVIGATOR -> contentPath
            LinuxProgram.FLASH_PROJECTOR -> FlashProjector.contentPath(context, contentPath)
            LinuxProgram.SHOCKWAVE_PROJECTOR -> ShockwaveProjector.contentPath(context, contentPath)
        }
        // This local profile shadows the performance profile field. Only letters, digits, '-' and
        // '_' of gameId are kept, so "my game!" becomes "mygame", and a blank result becomes
        // "game".
        val profile = if (navigator) {
            FlashpointNavigator.profiles(context).resolve(
                gameId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "game" },
            )
        } else {
            null
        }
        val unityCache = if (unity) File(WinePaths.windowsUser(context), "AppData/Roaming/Unity") else null
        savedata = LinuxSavedata(user, bridge, launchPath, saveFiles, profile, unityCache)
    }

    /**
     * Launches a desktop instead of content. onReady is called directly, with no stage detection
     * or startup timeout.
     */
    fun startDesktop() {
        if (destroyed || startedUrl != null) return
        if (!WinePaths.isInstalled(context)) return onFatal("The Flash Player runtime is not installed")
        // A missing prefix is prepared on demand. An exception during preparation counts the same
        // as a prefix that is still unprepared.
        if (!WinePaths.isPrepared(context) && !runCatching {
                WinePaths.preparePrefix(context)
                WinePaths.isPrepared(context)
            }.getOrDefault(false)
        ) return onFatal("The Flash Player runtime could not be prepared")
        // Set before launching so a second call returns early. It is cleared again if the launch
        // throws.
        startedUrl = "desktop"
        runCatching {
            environment.startServers()
            environment.start(WineDesktop.launch(context, profile, graphics, desktopTarget))
            driveManager.start()
            onReady()
        }.onFailure { error ->
            Log.e("Linux", "Failed to start the debug desktop: ${error.message}", error)
            startedUrl = null
            onFatal(error.message.orEmpty())
        }
    }

    /**
     * Every precondition failure reports through onFatal and returns before any field changes. A
     * repeat call with the same startedUrl does nothing.
     */
    fun start(
        gameId: String,
        startedUrl: String,
        flashPlugin: Boolean,
        contentPath: String = "",
        contentRoot: RuntimeContentRoot? = null,
        contentEntry: RuntimeContentEntry? = null,
    ) {
        if (destroyed || this.startedUrl == startedUrl) return
        if (startedUrl.isBlank()) return onFatal("Could not resolve the embedded SWF. Try another runtime")
        if (!WinePaths.isInstalled(context)) return onFatal("The Flash Player runtime is not installed")
        if (!WinePaths.isPrepared(context) &&
            !runCatching { WinePaths.preparePrefix(context); WinePaths.isPrepared(context) }.getOrDefault(false)
        ) return onFatal("The Flash Player runtime could not be prepared")
        // Each program checks its own executables and plugins and deploys them into the runtime
        // before anything is launched.
        when (program) {
            LinuxProgram.NAVIGATOR -> {
                if (!FlashpointNavigator.hasBrowser(context)) return onFatal("Flashpoint Navigator is missing")
                if (flashPlugin && !FlashpointNavigator.hasPlugin(context)) {
                    return onFatal("The Flash Player browser plugin is missing")
                }
                if (unity && !FlashpointNavigator.hasUnityPlugin(context)) {
                    return onFatal("The Unity Web Player plugin is missing")
                }
                if (!FlashpointNavigator.deploy(context, graphics)) {
                    return onFatal("Flashpoint Navigator could not be placed into the runtime")
                }
            }

            LinuxProgram.FLASH_PROJECTOR -> {
                if (!FlashProjector.isAvailable(context)) return onFatal("The Flash Player executable is missing")
                if (!FlashProjector.deploy(context, flashPlayer, graphics)) {
                    return onFatal("The Flash Player executable could not be placed into the runtime")
                }
            }

            LinuxProgram.SHOCKWAVE_PROJECTOR -> {
                if (!ShockwaveProjector.isAvailable(context)) return onFatal("The Shockwave Player executable is missing")
                if (!ShockwaveProjector.deploy(context, shockwavePlayer, environment.proxyPort)) {
                    return onFatal("The Shockwave Player executable could not be placed into the runtime")
                }
            }
        }
        this.gameId = gameId
        this.flashPlugin = flashPlugin
        this.startedUrl = startedUrl
        // The timeout is scheduled before the launch, so a launch that hangs or never paints is
        // also caught.
        attemptStartedAt = SystemClock.elapsedRealtime()
        paintedUpdates = 0
        scheduleStartupTimeout()
        runCatching {
            // Saved data is restored before the servers and guest start. start() is the only
            // caller of restore.
            savedata?.restore()
            environment.startServers()
            val launch = when (program) {
                LinuxProgram.NAVIGATOR -> FlashpointNavigator.launch(
                    context,
                    gameId,
                    startedUrl,
                    environment.proxyPort,
                    flashPlugin,
                    unityVersion,
                    environment.xServer.screenInfo.width.toInt(),
                    environment.xServer.screenInfo.height.toInt(),
                    profile,
                    graphics,
                    directorPlugin,
                )

                LinuxProgram.FLASH_PROJECTOR -> FlashProjector.launch(context, startedUrl, profile, graphics)
                LinuxProgram.SHOCKWAVE_PROJECTOR -> ShockwaveProjector.launch(
                    context,
                    gameId,
                    startedUrl,
                    contentRoot,
                    contentEntry,
                    contentPath,
                    profile,
                    graphics,
                )
            }
            // Assigned before environment.start, so the value is in place before any stage can be
            // marked ready.
            needsFullscreenHotkey = launch.capabilities.fullscreenHotkey
            environment.start(launch)
            driveManager.start()
            savedata?.start()
        }.onFailure { error ->
            Log.e("Linux", "Failed to start the guest: ${error.message}", error)
            // Clearing startedUrl stops the scheduled timeout on its next run and lets a later
            // start() try again.
            this.startedUrl = null
            onFatal(error.message.orEmpty())
        }
    }

    /**
     * Polls every STARTUP_POLL_MS. It gives up when idle time reaches the program's idle limit or
     * total time reaches STARTUP_CEILING_MS, whichever comes first.
     */
    private fun scheduleStartupTimeout() {
        val attempt = attemptStartedAt
        lastProgressAt = attempt
        val timeout = object : Runnable {
            override fun run() {
                // Comparing attempt with attemptStartedAt drops timers left from an earlier
                // attempt after a new start().
                if (destroyed || stageReady || startedUrl == null || attempt != attemptStartedAt) return
                val now = SystemClock.elapsedRealtime()
                val stalled = now - lastProgressAt
                val lifetime = now - attempt
                // Navigator may go much longer without progress than the projectors.
                val limit = if (navigator) NAVIGATOR_STARTUP_IDLE_TIMEOUT_MS else STARTUP_IDLE_TIMEOUT_MS
                if (stalled < limit && lifetime < STARTUP_CEILING_MS) {
                    serverView.postDelayed(this, STARTUP_POLL_MS)
                    return
                }
                // A one-line list of the root's child windows for the failure log, with a fixed
                // fallback if reading them throws.
                val windows = runCatching {
                    environment.xServer.windowManager.rootWindow.children.joinToString {
                        "${it.className}:${it.width.toInt()}x${it.height.toInt()}"
                    }
                }.getOrDefault("unavailable")
                Log.e(
                    "Linux",
                    "The content never painted after ${lifetime} ms, ${stalled} ms of them without " +
                        "progress, windows=[$windows], giving up",
                )
                onFatal(context.getString(R.string.flash_runtime_load_failed))
            }
        }
        serverView.postDelayed(timeout, STARTUP_POLL_MS)
    }

    /**
     * For navigator, focus goes to the top-level window under the pointer, found by walking up to
     * the child of the root window. The stage is used when the pointer is on the root or nowhere.
     * Projectors use inputWindow, then the stage.
     */
    override fun requestRuntimeFocus() {
        val window = if (navigator) {
            val desktop = environment.xServer.windowManager.rootWindow
            var target = environment.xServer.inputDeviceManager.pointWindow
            while (target?.parent != null && target.parent != desktop) target = target.parent
            (target?.takeIf { it != desktop } ?: fullscreenWindow)
        } else {
            inputWindow ?: fullscreenWindow
        } ?: return
        environment.xServer.windowManager.setFocus(window, WindowManager.FocusRevertTo.POINTER_ROOT)
    }

    /**
     * paused is cleared even while the lifecycle is inactive, so a later setLifecycleActive(true)
     * resumes the guest.
     */
    override fun resume() {
        if (destroyed) return
        paused = false
        if (!lifecycleActive) return
        environment.resume()
        serverView.onResume()
        // Finishes any player setup that was deferred while paused.
        requestPlayerSetup()
    }

    /**
     * Flushing saved data here keeps guest saves on disk while the guest is suspended.
     */
    override fun pause() {
        if (destroyed) return
        paused = true
        environment.pause()
        serverView.onPause()
        savedata?.flush()
    }

    /**
     * Being active while still paused falls into the else branch, so the guest stays suspended
     * until resume().
     */
    override fun setLifecycleActive(active: Boolean) {
        if (destroyed) return
        lifecycleActive = active
        if (active && !paused) {
            environment.resume()
            serverView.onResume()
            requestPlayerSetup()
        } else {
            environment.pause()
            serverView.onPause()
            savedata?.flush()
        }
    }

    /**
     * Idempotent. The window listener stays registered, while the destroyed flag makes most
     * callbacks and posted tasks return early.
     */
    override fun destroy() {
        if (destroyed) return
        destroyed = true
        savedata?.stop()
        savedata = null
        driveManager.stop()
        runCatching { environment.stop() }.onFailure { error ->
            Log.e("Linux", "Failed to stop the guest: ${error.message}", error)
        }
    }

    /**
     * All teardown happens in destroy().
     */
    override fun stop() = Unit

    override fun setPaused(paused: Boolean) = if (paused) pause() else resume()

    override fun setVolume(volume: Float) {
        if (destroyed) return
        environment.setVolume(volume)
    }

    /**
     * Runtime shortcuts are consumed without reaching the guest. Any other key first moves focus
     * to the runtime window so the key lands there.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (destroyed) return false
        val pressed = event.action == KeyEvent.ACTION_DOWN
        if (isRuntimeShortcut(event.keyCode, pressed, event.isCtrlPressed)) return true
        requestRuntimeFocus()
        return environment.xServer.keyboard.onKeyEvent(event)
    }

    /**
     * Motion and touch input reach the guest only through LinuxInputAdapter.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Reads the X keyboard's own modifier state, so a Ctrl still held in the guest counts even
     * when the Android event carries no Ctrl flag.
     */
    private fun ctrlHeld(): Boolean = environment.xServer.keyboard.modifiersMask
        .isSet(Keyboard.getModifierFlag(XKeycode.KEY_CTRL_L.id))

    /**
     * Only presses are filtered and releases always pass through. For example, an Escape press is
     * swallowed but its release is still forwarded.
     */
    private fun isRuntimeShortcut(keyCode: Int, pressed: Boolean, ctrl: Boolean): Boolean {
        if (!pressed) return false
        return when (keyCode) {
            // Ctrl+F and Ctrl+V are held back from the projectors, not from Navigator.
            KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_V -> !navigator && (ctrl || ctrlHeld())
            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_ALT_LEFT,
            KeyEvent.KEYCODE_ALT_RIGHT,
            KeyEvent.KEYCODE_META_LEFT,
            KeyEvent.KEYCODE_META_RIGHT -> true
            else -> false
        }
    }

    /**
     * buttonState is compared for equality, so a combined state such as primary plus secondary
     * falls back to the left button.
     */
    private fun pointerButton(buttonState: Int): Pointer.Button = when (buttonState) {
        MotionEvent.BUTTON_SECONDARY -> Pointer.Button.BUTTON_RIGHT
        MotionEvent.BUTTON_TERTIARY -> Pointer.Button.BUTTON_MIDDLE
        else -> Pointer.Button.BUTTON_LEFT
    }

    /**
     * Maps view pixels to X screen pixels through the renderer's view transform. For example, with
     * no offset, a 1920-pixel view and a 1280-pixel screen, x=960 becomes 640. It then maps into
     * the stage window and clamps to the screen.
     */
    private fun movePointer(x: Float, y: Float) {
        if (serverView.width <= 0 || serverView.height <= 0) return
        val screen = environment.xServer.screenInfo
        val transform = serverView.renderer.viewTransformation
        val rawX = (x - transform.viewOffsetX) * screen.width / transform.viewWidth.coerceAtLeast(1)
        val rawY = (y - transform.viewOffsetY) * screen.height / transform.viewHeight.coerceAtLeast(1)
        val (targetX, targetY) = mapToFullscreenWindow(rawX, rawY, screen.width.toInt(), screen.height.toInt())
        environment.xServer.injectPointerMove(
            targetX.coerceIn(0, screen.width.toInt() - 1),
            targetY.coerceIn(0, screen.height.toInt() - 1),
        )
        updateCursor()
    }

    /**
     * Undoes the letterboxing of a stage smaller than the screen and returns root coordinates
     * inside the stage. Without a usable stage, the point is returned truncated.
     */
    private fun mapToFullscreenWindow(
        x: Float,
        y: Float,
        screenWidth: Int,
        screenHeight: Int,
    ): Pair<Int, Int> {
        val window = fullscreenWindow ?: return x.toInt() to y.toInt()
        val logicalWidth = window.width.toInt()
        val logicalHeight = window.height.toInt()
        if (logicalWidth <= 0 || logicalHeight <= 0) return x.toInt() to y.toInt()
        val scale: Float
        val offsetX: Float
        val offsetY: Float
        // A one-pixel tolerance treats a nearly screen-sized stage as unscaled.
        if (logicalWidth >= screenWidth - 1 && logicalHeight >= screenHeight - 1) {
            scale = 1f
            offsetX = 0f
            offsetY = 0f
        } else {
            // For example, a 800x600 stage on a 1280x720 screen gives displayedHeight 960, capped
            // to 720, then displayedWidth 960, offsetX 160, offsetY 0 and scale 1.2. Screen x=640
            // maps to stage x=400.
            val displayedHeight = (screenWidth.toFloat() / logicalWidth * logicalHeight)
                .coerceAtMost(screenHeight.toFloat())
            val displayedWidth = displayedHeight / logicalHeight * logicalWidth
            offsetX = (screenWidth - displayedWidth) * 0.5f
            offsetY = (screenHeight - displayedHeight) * 0.5f
            scale = displayedWidth / logicalWidth
        }
        if (scale <= 0f) return x.toInt() to y.toInt()
        val logicalX = ((x - offsetX) / scale).coerceIn(0f, (logicalWidth - 1).toFloat())
        val logicalY = ((y - offsetY) / scale).coerceIn(0f, (logicalHeight - 1).toFloat())
        return (window.rootX + logicalX).toInt() to (window.rootY + logicalY).toInt()
    }

    /**
     * Reports the cursor of the window under the pointer through onCursor. No cursor gives glyph
     * -1, which maps to DEFAULT and counts as not hidden.
     */
    private fun updateCursor() {
        val pointed = environment.xServer.inputDeviceManager.pointWindow
        val cursor = pointed?.attributes?.cursor
        val glyph = cursor?.glyph ?: -1
        val kind = when (glyph) {
            60, 58 -> "HAND_BUTTON"
            152 -> "IBEAM"
            52 -> "GRAB"
            else -> "DEFAULT"
        }
        onCursor(kind, cursor != null && !cursor.isVisible)
        val grab = environment.xServer.grabManager.window
        Log.d(
            "Linux",
            "POINTERDIAG hidden=${cursor != null && !cursor.isVisible} " +
                "warped=${environment.xServer.pointer.isWarpedRecently} " +
                "locked=$pointerLocked " +
                "pos=${environment.xServer.pointer.x.toInt()},${environment.xServer.pointer.y.toInt()} " +
                "grab=${grab?.id}:${grab?.className} " +
                "point=${environment.xServer.inputDeviceManager.pointWindow?.id}:" +
                environment.xServer.inputDeviceManager.pointWindow?.className,
        )
    }

    /**
     * An inner class, so it shares the destroyed flag, focus helpers and pointer mapping of the
     * backend.
     */
    inner class LinuxInputAdapter : PlayerInputAdapter {
        /**
         * Shortcuts are dropped here exactly as in dispatchKeyEvent. The synthetic event uses the
         * current uptime as both down time and event time, with repeat count 0.
         */
        override fun key(keyCode: Int, pressed: Boolean, modifiers: KeyModifiers) {
            if (destroyed || isRuntimeShortcut(keyCode, pressed, modifiers.ctrl)) return
            requestRuntimeFocus()
            val time = SystemClock.uptimeMillis()
            environment.xServer.keyboard.onKeyEvent(
                KeyEvent(time, time, if (pressed) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, keyCode, 0, metaState(modifiers)),
            )
        }

        /**
         * Walks the text by code point, so a character stored as a surrogate pair is injected as
         * one keysym.
         */
        override fun text(text: String) {
            if (destroyed) return
            var index = 0
            while (index < text.length) {
                val codePoint = text.codePointAt(index)
                index += Character.charCount(codePoint)
                environment.xServer.injectKeysym(UNICODE_KEYCODE, TypedKeys.keysym(codePoint))
            }
        }

        /**
         * Sends press then release at the same point, each through mouseButton, with eventTime 0.
         */
        override fun click(x: Float, y: Float, button: Int) {
            mouseButton(x, y, button, true, 0)
            mouseButton(x, y, button, false, 0)
        }

        override fun hover(x: Float, y: Float) {
            if (!destroyed && !pointerLocked) movePointer(x, y)
        }

        /**
         * Fractional screen-pixel movement is carried between calls. For example, with a
         * 1920-pixel view and a 1280-pixel screen, a delta of 1 adds 0.667 and sends nothing, and
         * a second adds up to 1.333, sends 1 and keeps 0.333.
         */
        private var pendingDeltaX = 0f
        private var pendingDeltaY = 0f
        /**
         * Relative moves apply even while pointerLocked, unlike hover, which then moves nothing.
         */
        override fun hoverDelta(deltaX: Float, deltaY: Float) {
            if (destroyed) return
            val transform = serverView.renderer.viewTransformation
            val screen = environment.xServer.screenInfo
            pendingDeltaX += deltaX * screen.width / transform.viewWidth.coerceAtLeast(1)
            pendingDeltaY += deltaY * screen.height / transform.viewHeight.coerceAtLeast(1)
            val dx = pendingDeltaX.toInt()
            val dy = pendingDeltaY.toInt()
            if (dx == 0 && dy == 0) return
            pendingDeltaX -= dx
            pendingDeltaY -= dy
            environment.xServer.injectPointerMoveDelta(dx, dy)
            updateCursor()
        }

        override fun wheel(x: Float, y: Float, deltaX: Float, deltaY: Float) {
            // Only deltaY is read. Zero sends nothing, a positive value scrolls up, any other
            // value scrolls down, and each call sends a single press and release whatever the
            // magnitude.
            if (destroyed || deltaY == 0f) return
            if (!pointerLocked) movePointer(x, y)
            val button = if (deltaY > 0f) Pointer.Button.BUTTON_SCROLL_UP else Pointer.Button.BUTTON_SCROLL_DOWN
            environment.xServer.injectPointerButtonPress(button)
            environment.xServer.injectPointerButtonRelease(button)
        }

        /**
         * The pointer is moved before the press, so the button lands at the new position.
         * eventTime is not used.
         */
        override fun mouseButton(x: Float, y: Float, button: Int, pressed: Boolean, eventTime: Long) {
            if (destroyed) return
            if (!pointerLocked) movePointer(x, y)
            requestRuntimeFocus()
            val target = pointerButton(button)
            if (pressed) environment.xServer.injectPointerButtonPress(target)
            else environment.xServer.injectPointerButtonRelease(target)
        }

        override fun focus() = requestRuntimeFocus()
    }

}
