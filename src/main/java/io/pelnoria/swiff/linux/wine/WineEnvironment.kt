/*
 * Runs a Wine guest on Android, together with the in-process services it talks to over Unix
 * sockets under the rootfs tmp directory: an X server, an ALSA audio server, a SysV shared-memory
 * server, and optional Vortek or VirGL renderers. startServers must run before start, because
 * start copies those socket paths into the guest environment. start clears any leftover Wine
 * session, writes registry values, launches wineserver and waits for its socket, then launches the
 * guest command and watches its output and exit on daemon threads. pause, resume and stop act on
 * the whole session by signalling every pid that sessionPids finds in /proc.
 */
package io.pelnoria.swiff.linux.wine

import android.content.Context
import android.system.Os
import android.system.OsConstants
import android.util.Log

import com.caltania.alsaserver.ALSAClient
import com.caltania.alsaserver.ALSAClientConnectionHandler
import com.caltania.alsaserver.ALSARequestHandler
import com.caltania.sysvshm.SysVSHMConnectionHandler
import com.caltania.sysvshm.SysVSHMRequestHandler
import com.caltania.sysvshm.SysVSharedMemory
import com.caltania.xconnector.UnixSocketConfig
import com.caltania.xconnector.XConnectorEpoll
import com.caltania.xenvironment.components.VirGLRendererComponent
import com.caltania.xenvironment.components.VortekRendererComponent
import com.caltania.xserver.SHMSegmentManager
import com.caltania.xserver.ScreenInfo
import com.caltania.xserver.XClientConnectionHandler
import com.caltania.xserver.XClientRequestHandler
import com.caltania.xserver.XServer

import io.pelnoria.swiff.data.NativeLibraries
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.runtime.RuntimeTls

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class WineEnvironment(
    private val context: Context,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val logLevel: AppLogLevel,
) {
    /**
     * Exposed so callers can attach to the X server; the renderers and the shared-memory segment
     * manager are also bound to this instance.
     */
    val xServer: XServer = XServer(ScreenInfo(screenWidth, screenHeight))
    private val rootfs = WinePaths.rootfs(context)
    private var xSocketPath = ""
    private var shmSocketPath = ""
    private var alsaSocketPath = ""
    private var xConnector: XConnectorEpoll? = null
    private var alsaConnector: XConnectorEpoll? = null
    private var shmConnector: XConnectorEpoll? = null
    private var sharedMemory: SysVSharedMemory? = null
    private var process: Process? = null
    private var serverProcess: Process? = null
    private var schedulingThread: Thread? = null
    private val alsaConnectionHandler = ALSAClientConnectionHandler()
    private var vortekSocketPath = ""
    private var virglSocketPath = ""
    private var vortek: VortekRendererComponent? = null
    private var virgl: VirGLRendererComponent? = null
    /**
     * Records a pause request even when no guest is running yet; start re-applies it once the
     * guest process exists.
     */
    private var guestPaused = false
    /**
     * Pids that were sent SIGSTOP, kept so that resume and stop send SIGCONT to the same set.
     */
    private val pausedPids = mutableSetOf<Int>()

    /**
     * Read by the scheduling and exit-watcher threads, so writes from stop must be visible to
     * them.
     */
    @Volatile
    private var stopping = false
    /**
     * Must be set before start; a value of 0 or less leaves out the proxy registry keys, and the
     * value is also exported as SWIFF_PROXY_PORT and FP_PROXY_PORT.
     */
    var proxyPort: Int = 0
    /**
     * Invoked on an output-drain thread with a message describing the loader failure.
     */
    var onFault: ((String) -> Unit)? = null
    /**
     * Invoked on the exit-watcher thread only when the guest exits on its own, not during stop.
     */
    var onExit: ((Int) -> Unit)? = null
    /**
     * Holds the module named in the last loader_init failure until the next "Initializing dlls"
     * line reports which program it failed for.
     */
    private var lastLoaderModule: String? = null

    fun startServers() {
        // xConnector is only null before the first call or after stop, so a repeated call does
        // nothing.
        if (xConnector != null) return
        val alsaServer = context.assets.open("linux/libasound_module_pcm_android_aserver.so")
            .use { it.readBytes() }
        for (target in listOf(
            File(rootfs, "imagefs/usr/lib/libasound_module_pcm_android_aserver.so"),
            File(rootfs, "imagefs/usr/lib/alsa-lib/libasound_module_pcm_android_aserver.so"),
        )) {
            // Compares byte for byte and skips the write when the copy is current, so an identical
            // plugin is not rewritten on every start.
            if (target.isFile && target.readBytes().contentEquals(alsaServer)) continue
            target.parentFile?.mkdirs()
            target.writeBytes(alsaServer)
        }
        val shmSocket = UnixSocketConfig.createSocket(rootfs.path, "/tmp/.sysvshm/SM0")
        shmSocketPath = shmSocket.path
        sharedMemory = SysVSharedMemory()
        shmConnector = XConnectorEpoll(
            shmSocket,
            SysVSHMConnectionHandler(sharedMemory!!),
            SysVSHMRequestHandler(),
        ).also { it.start() }
        // The X server's segment manager shares this SysVSharedMemory instance with the shm
        // connector, so segments a client creates over the shm socket can be looked up by the X
        // server.
        xServer.setSHMSegmentManager(SHMSegmentManager(sharedMemory!!))
        val socket = UnixSocketConfig.createSocket(rootfs.path, "/tmp/.X11-unix/X0")
        xSocketPath = socket.path
        xConnector = XConnectorEpoll(socket, XClientConnectionHandler(xServer), XClientRequestHandler()).apply {
            // Gives each X client connection an initial input buffer of 256 * 1024 = 262144 bytes.
            setInitialInputBufferCapacity(256 * 1024)
            setCanReceiveAncillaryMessages(true)
            start()
        }
        // Runs before the ALSA connector starts, so the buffer size is already in place when the
        // first audio client connects.
        ALSAClient.assignFramesPerBuffer(context)
        val alsaSocket = UnixSocketConfig.createSocket(rootfs.path, "/tmp/.sound/AS0")
        alsaSocketPath = alsaSocket.path
        alsaConnector = XConnectorEpoll(alsaSocket, alsaConnectionHandler, ALSARequestHandler()).apply {
            setMultithreadedClients(true)
            start()
        }
        Log.i("Wine", "Servers up: X11, ALSA and SysV shm under ${rootfs.path}/tmp")
    }

    fun writeHosts(domains: Collection<String>) {
        val etc = File(rootfs, "etc")
        val hosts = File(etc, "hosts")
        etc.mkdirs()
        val resolved = domains.map { it.trim().lowercase() }
            .filter { it.isNotBlank() && it != "localhost" && !it.startsWith("127.") }
            .distinct()
        // Tells the guest resolver to check the hosts file before DNS, so every listed domain
        // resolves to 127.0.0.1.
        File(etc, "nsswitch.conf").writeText("hosts: files dns\n")
        val content = buildString {
            appendLine("127.0.0.1\tlocalhost")
            resolved.forEach { domain -> appendLine("127.0.0.1\t$domain") }
        }
        hosts.writeText(content)
        Log.i("Wine", "Guest hosts file lists ${resolved.size} domains")
    }

    private fun killSession() {
        // Without the wineserver module there is no Wine install to clean up, so nothing is run.
        if (!WinePaths.wineServerModule(context).isFile) return
        runCatching {
            val killer = ProcessBuilder(WinePaths.wineServerLoader(context).path, "-k")
                .directory(rootfs)
                .redirectErrorStream(true)
                .apply {
                    environment().putAll(
                        wineEnvironment() + mapOf("WINEDEBUG" to logLevel.wineDebug),
                    )
                }
                .start()
            // Allows five seconds; a killer that hangs is force-destroyed and its output is
            // ignored.
            if (!killer.waitFor(5, TimeUnit.SECONDS)) {
                killer.destroyForcibly()
                return@runCatching
            }
            val message = killer.inputStream.bufferedReader().readLines()
                .filterNot { it.startsWith("I replace:") }
                .joinToString("\n")
                .trim()
            Log.d("Wine", "Wine session cleanup exited with code ${killer.exitValue()} output=$message")
        }.onFailure { Log.w("Wine", "Could not terminate the Wine session: ${it.message}") }
    }

    fun start(spec: RuntimeLaunchSpec) {
        // A guest is already running; awaitExit or stop has to clear process before another launch
        // can happen.
        if (process != null) return
        stopping = false
        // Cleanup of a previous session runs on its own thread while the executables and drivers
        // are prepared; it is joined before the new wineserver starts, so the two servers never
        // overlap.
        val previousSession = Thread(::killSession).apply { name = "Wine session cleanup"; start() }
        WinePaths.run {
            prepareExecutables(context)
            prepareOpenGLDriver(context, spec.capabilities.openglDriver)
            prepareVulkanLoader(context, RuntimeConfigurationResolver.usesDxvk(spec.capabilities))
            startVortek(spec)
            startVirgl(spec)
        }
        WinePaths.tmp(context).mkdirs()
        WinePaths.guestHome(context).mkdirs()

        // Sections are merged in order and a later entry replaces a whole earlier section: theme,
        // then drivers, then proxy and certificate, then spec.registry, which overrides all of
        // them.
        val registrySettings = mutableMapOf<String, Map<String, String>>()
        registrySettings += WineTheme.sections()
        registrySettings["Software\\Wine\\Drivers"] = mapOf(
            "Graphics" to WineRegistry.string("x11"),
            "Audio" to WineRegistry.string("alsa"),
        )
        registrySettings["Software\\Wine\\X11 Driver"] = mapOf("Decorated" to WineRegistry.string("Y"))
        if (proxyPort > 0) {
            val endpoint = "127.0.0.1:$proxyPort"
            registrySettings["Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings"] = mapOf(
                "ProxyEnable" to WineRegistry.dword(1),
                "ProxyServer" to WineRegistry.string(
                    "http=$endpoint;https=$endpoint",
                ),
            )
            // If the authority certificate cannot be loaded, the proxy settings are still written,
            // just without the root certificate.
            runtimeAuthoritySection()?.let { registrySettings += it }
        }
        registrySettings += spec.registry
        WineRegistry.setValues(File(WinePaths.prefix(context), "user.reg"), registrySettings)
        previousSession.join()

        // -f keeps wineserver in the foreground, so this Process handle tracks the real server and
        // its output can be drained.
        val server = ProcessBuilder(WinePaths.wineServerLoader(context).path, "-f")
            .directory(rootfs)
            .redirectErrorStream(true)
            .apply {
                environment().putAll(
                    wineEnvironment() + mapOf("WINEDEBUG" to logLevel.wineDebug),
                )
            }
            .start()
        serverProcess = server
        drainOutput(server)
        // The guest is only launched once the server socket exists or the server has died; after a
        // timeout with the server still alive, the launch goes ahead anyway.
        awaitServerSocket()
        if (serverProcess?.isAlive != true) {
            error("The Wine server could not be started")
        }

        // spec.environment is added last, so its keys override both the shared Wine variables and
        // the runtime ones.
        val environment = runtimeEnvironment(writeAlsaConfig(), spec) +
            spec.environment
        // Example: desktop "shell" at 1280x720 with program "game.exe" gives "explorer
        // /desktop=shell,1280x720 winhandler.exe game.exe" followed by the arguments, before
        // WinePaths.command builds the final command line.
        val command = buildList {
            spec.desktop?.let {
                add("explorer")
                add("/desktop=$it,${screenWidth}x${screenHeight}")
                add("winhandler.exe")
            }
            if (spec.program.isNotBlank()) add(spec.program)
            addAll(spec.arguments)
        }.let { WinePaths.command(context, it) }
        Log.i("Wine", "Launching ${spec.label}: ${command.joinToString(" ")}")
        val running = ProcessBuilder(command)
            .directory(spec.workingDirectory ?: rootfs)
            .redirectErrorStream(true)
            .apply { environment().putAll(environment) }
            .start()
        process = running
        // COMPATIBILITY leaves priorities alone. PERFORMANCE raises every thread listed in
        // /proc/<pid>/task, and any other profile raises only the process ids.
        if (spec.performanceProfile != RuntimePerformanceProfile.COMPATIBILITY) {
            val knownWorkers = mutableSetOf<Int>()
            schedulingThread = Thread {
                // Polls once a second while either process is alive, so threads and processes that
                // appear later are still picked up.
                while (!stopping && (running.isAlive || serverProcess?.isAlive == true)) {
                    val pids = sessionPids()
                    val workers = if (spec.performanceProfile == RuntimePerformanceProfile.PERFORMANCE) {
                        pids.flatMap { pid ->
                            File("/proc/$pid/task")
                                .listFiles()
                                ?.mapNotNull { it.name.toIntOrNull() }
                                ?: emptyList()
                        }
                    } else {
                        pids.toList()
                    }
                    // knownWorkers.add returns false for ids already handled, so each id is raised
                    // only once; failures on ids that have vanished or are not permitted are
                    // ignored.
                    for (worker in workers.filter(knownWorkers::add)) {
                        runCatching {
                            android.os.Process.setThreadPriority(worker, android.os.Process.THREAD_PRIORITY_DISPLAY)
                        }
                    }
                    // stop interrupts this sleep; the exception is swallowed and the loop then
                    // exits because stopping is true.
                    runCatching { Thread.sleep(1_000) }
                }
            }.apply {
                name = "Guest scheduling"
                isDaemon = true
                start()
            }
        }
        // Applies a pause that was requested before launch, now that there are guest pids to stop.
        if (guestPaused) pause()
        drainOutput(running)
        awaitExit(running)
    }

    private fun startVirgl(spec: RuntimeLaunchSpec) {
        // Starts at most one renderer, and only when the OpenGL driver is VIRGL.
        if (virgl != null || spec.capabilities.openglDriver != OpenGLDriver.VIRGL) return
        val socket = UnixSocketConfig.createSocket(rootfs.path, "/tmp/.virgl/V0")
        virglSocketPath = socket.path
        virgl = VirGLRendererComponent(xServer, socket).also { it.start() }
        Log.i("Wine", "VirGL renderer up at ${socket.path}")
    }

    private fun startVortek(spec: RuntimeLaunchSpec) {
        if (vortek != null || spec.capabilities.graphicsDriver != GraphicsDriver.VORTEK) return
        WinePaths.prepareVortekDriver(context)
        val socket = UnixSocketConfig.createSocket(rootfs.path, "/tmp/.vortek/V0")
        vortekSocketPath = socket.path
        vortek = VortekRendererComponent(
            xServer,
            socket,
            VortekRendererComponent.Options().apply {
                resourceMemoryType = spec.capabilities.vortekMemoryType
                maxDeviceMemory = spec.capabilities.vortekMaxDeviceMemory
                val version = spec.capabilities.vortekVulkanVersion
                // Only a positive version overrides vkMaxVersion; 0 or less keeps the component's
                // default.
                if (version.toInt() > 0) vkMaxVersion = version.toInt()
                libvulkanPath = spec.capabilities.vortekDriver
            },
            NativeLibraries.dir(context).path,
        ).also { it.start() }
        Log.i("Wine", "Vortek renderer up at ${socket.path}")
    }

    /**
     * Shared by the killer, wineserver and the guest, so all three agree on prefix, loader and
     * library paths.
     */
    private fun wineEnvironment() = buildMap {
        val wine = WinePaths.wineDir(context)
        // Searched in this order: the imagefs libraries first, then the rootfs libraries, then
        // Wine's own lib directory.
        val libraryPath = listOf(
            File(rootfs, "imagefs/usr/lib"),
            File(rootfs, "usr/lib"),
            File(wine, "lib"),
        ).joinToString(":") { it.path }
        putAll(
            mapOf(
                "HOME" to WinePaths.guestHome(context).path,
                "USER" to "xuser",
                "TMPDIR" to WinePaths.tmp(context).path,
                "LD_LIBRARY_PATH" to libraryPath,
                "WINELOADER" to WinePaths.wineLoader(context).path,
                "WINELOADERNOEXEC" to "1",
                "WINESERVER" to WinePaths.wineServerLoader(context).path,
                "WINE_SERVER_UNIX" to WinePaths.wineServerModule(context).path,
                "WINEDATADIR" to File(wine, "share/wine").path,
                "WINEDLLPATH" to File(wine, "lib/wine").path,
                "WINE_NTDLL_UNIX" to WinePaths.ntdllUnix(context).path,
                "WINEPREFIX" to WinePaths.prefix(context).path,
                "WINEESYNC" to "1",
                "WINEFSYNC" to "0",
                "XDG_DATA_DIRS" to File(wine, "share").path,
                "WINEDLLDIR" to File(wine, "lib/wine").path,
                "SWIFF_NATIVE_LIB_DIR" to NativeLibraries.dir(context).path,
                "SWIFF_WINE_LIB_DIR" to File(wine, "lib/wine").path,
                "LD_PRELOAD" to listOf(
                    NativeLibraries.file(context, "libwine-syscall-compat.so").path,
                    NativeLibraries.file(context, "libredirect-bionic-wx.so").path,
                    NativeLibraries.file(context, "libwine-pathmap.so").path,
                ).joinToString(":"),
            ),
        )
    }

    private fun awaitServerSocket() {
        // Each child directory of prefix/.wineserver is checked for a file named socket, which
        // appears once the server is listening.
        val sockets = File(WinePaths.prefix(context), ".wineserver")
        val deadline = System.currentTimeMillis() + SERVER_READY_TIMEOUT_MILLIS
        // Polls every 5 ms until the timeout ends or the server exits; on either outcome it
        // returns without throwing, and start checks isAlive afterwards.
        while (System.currentTimeMillis() < deadline && serverProcess?.isAlive == true) {
            if (sockets.listFiles()?.any { File(it, "socket").exists() } == true) return
            Thread.sleep(5)
        }
    }

    private fun runtimeAuthoritySection(): Map<String, Map<String, String>>? = runCatching {
        val der = RuntimeTls.get(context).authorityDer()
        // The certificate key is the uppercase hex SHA-1 of the DER bytes: 20 bytes give 40
        // characters.
        val name = MessageDigest.getInstance("SHA-1").digest(der)
            .joinToString("") { "%02X".format(it) }
        mapOf(
            "Software\\Microsoft\\SystemCertificates\\Root\\Certificates\\" + name to
                mapOf("Blob" to WineRegistry.hex(WineRegistry.certificateBlob(der))),
        )
    }.onFailure {
        Log.w("Wine", "The runtime authority could not be trusted: ${it.message}")
    }.getOrNull()

    /**
     * Later putAll calls override earlier keys. XDG_DATA_DIRS from wineEnvironment is replaced
     * here, and the resolver and VirGL maps can replace any value set above them.
     */
    private fun runtimeEnvironment(alsaConfig: File, spec: RuntimeLaunchSpec) = buildMap {
        val wine = WinePaths.wineDir(context)
        putAll(wineEnvironment())
        val dataDirs = listOf(
            File(wine, "share"),
            File(rootfs, "usr/share"),
        ).joinToString(":") { it.path }
        // The graphics driver selects the Vulkan ICD manifest; the when lists every driver, so
        // there is no fallback path.
        val vulkanIcd = when (spec.capabilities.graphicsDriver) {
            GraphicsDriver.VORTEK -> WinePaths.vortekIcd(context).path
            GraphicsDriver.TURNIP ->
                File(rootfs, "imagefs/usr/share/vulkan/icd.d/freedreno_icd.aarch64.json").path
            GraphicsDriver.WRAPPER ->
                File(rootfs, "imagefs/usr/share/vulkan/icd.d/wrapper_icd.aarch64.json").path
        }
        putAll(
            mapOf(
                "LC_ALL" to "C",
                "DISPLAY" to ":0",
                "GLADIO_X11_SERVER_PATH" to xSocketPath,
                "VORTEK_SERVER_PATH" to vortekSocketPath,
                "ANDROID_SYSVSHM_SERVER" to shmSocketPath,
                "ANDROID_ALSA_SERVER" to alsaSocketPath,
                "ANDROID_ASERVER_USE_SHM" to "1",
                "SWIFF_PROXY_PORT" to proxyPort.toString(),
                "FP_PROXY_PORT" to proxyPort.toString(),
                "ALSA_CONFIG_PATH" to alsaConfig.path,
                "ALSA_PLUGIN_DIR" to File(rootfs, "imagefs/usr/lib").path,
                "FONTCONFIG_PATH" to File(rootfs, "etc/fonts").path,
                "XDG_RUNTIME_DIR" to WinePaths.tmp(context).path,
                "XDG_DATA_DIRS" to dataDirs,
                "VK_ICD_FILENAMES" to vulkanIcd,
                "VK_LAYER_PATH" to File(rootfs, "imagefs/usr/share/vulkan/implicit_layer.d").path,
                "GALLIUM_DRIVER" to "zink",
                "LIBGL_KOPPER_DISABLE" to "true",
                "ZINK_CONTEXT_THREADED" to "1",
                "WRAPPER_MAX_IMAGE_COUNT" to "0",
                "WINEDEBUG" to logLevel.wineDebug,
                "HODLL" to "libwow64fex.dll",
                "REDIRECT_EXEC__PROC_SELF_EXE" to WinePaths.loader(context).path,
                "WINE_NO_DUPLICATE_EXPLORER" to "1",
                "WINE_DISABLE_FULLSCREEN_HACK" to "1",
                "WINE_X11FORCEGLX" to "1",
                "WINE_GST_NO_GL" to "1",
                "ENABLE_UTIL_LAYER" to "1",
            ),
        )
        putAll(RuntimeConfigurationResolver.environment(spec))
        putAll(
            virglEnvironment(
                spec.capabilities,
                virglSocketPath,
                File(rootfs, "imagefs/usr/lib/virgl/dri").path,
            ),
        )
    }

    private fun writeAlsaConfig(): File {
        // Rewritten on every launch. ALSA loads the android_aserver type from
        // libasound_module_pcm_android_aserver.so, which startServers copies into the
        // ALSA_PLUGIN_DIR.
        val config = File(rootfs, "etc/alsa/swiff.conf")
        config.parentFile?.mkdirs()
        config.writeText(
            """
            pcm.android_aserver { type android_aserver }
            ctl.android_aserver { type android_aserver }
            pcm.!default { type android_aserver }
            ctl.!default { type android_aserver }
            """.trimIndent(),
        )
        return config
    }

    /**
     * Serialised with pause, resume and stop, which also use alsaConnectionHandler.
     */
    @Synchronized
    fun setVolume(volume: Float) = alsaConnectionHandler.setVolume(volume)

    private fun descendants(process: Process): Set<Int> {
        // Kept in insertion order, so parents come before their children; stop relies on this when
        // it reverses the list.
        val pids = linkedSetOf<Int>()
        val pending = ArrayDeque<Int>().apply { add(processId(process)) }
        while (pending.isNotEmpty()) {
            val pid = pending.removeFirst()
            // Skips pids it has already seen, so a pid that turns up twice is not walked again.
            if (!pids.add(pid)) continue
            runCatching {
                // If the children file cannot be read, the empty default splits into a single
                // blank entry that toIntOrNull drops, so that pid adds no children.
                File("/proc/$pid/task/$pid/children").readText().trim()
            }.getOrDefault("").split(Regex("\\s+"))
                .mapNotNull { it.toIntOrNull() }
                .forEach(pending::add)
        }
        return pids
    }

    private fun sessionPids(): Set<Int> = buildSet {
        // Pids are gathered from both the guest and wineserver trees.
        listOfNotNull(process, serverProcess).forEach { addAll(descendants(it)) }
        // Also picks up processes that run an executable from the native library directory, even
        // after they have left both process trees.
        addAll(guestExecutables())
    }

    private fun guestExecutables(): Set<Int> {
        val nativeLibraries = NativeLibraries.dir(context).path + "/"
        return File("/proc").listFiles()
            ?.mapNotNull { proc -> proc.name.toIntOrNull() }
            ?.filter { pid ->
                // The first NUL-separated cmdline entry is the executable path.
                runCatching {
                    File("/proc/$pid/cmdline").readText().substringBefore('\u0000')
                        .startsWith(nativeLibraries)
                }.getOrDefault(false)
            }
            ?.toSet()
            ?: emptySet()
    }

    @Synchronized
    fun pause() {
        // Returns only if a pause is already in effect with pids recorded; a pause recorded before
        // launch, with no pids, runs again and stops the pids that now exist.
        if (guestPaused && pausedPids.isNotEmpty()) return
        guestPaused = true
        pausedPids.clear()
        pausedPids += sessionPids()
        for (pid in pausedPids) {
            runCatching { Os.kill(pid, OsConstants.SIGSTOP) }
                .onFailure { Log.w("Wine", "Could not pause pid=$pid: ${it.message}") }
        }
        // Audio is paused after the processes are stopped, and resume reverses this order.
        alsaConnectionHandler.pause()
        Log.d("Wine", "Guest paused pids=${pausedPids.joinToString(",")}")
    }

    @Synchronized
    fun resume() {
        // Does nothing unless a pause is in effect, so extra resume calls are harmless.
        if (!guestPaused) return
        alsaConnectionHandler.resume()
        for (pid in pausedPids) {
            runCatching { Os.kill(pid, OsConstants.SIGCONT) }
                .onFailure { Log.w("Wine", "Could not resume pid=$pid: ${it.message}") }
        }
        pausedPids.clear()
        guestPaused = false
        Log.d("Wine", "Guest resumed")
    }

    private fun drainOutput(process: Process) = Thread {
        runCatching {
            process.inputStream.bufferedReader().use { output ->
                output.lineSequence().forEach { line ->
                    if (line.startsWith("I replace:") || line.startsWith("Xlib:")) return@forEach
                    // Logs at INFO for BASIC, DEBUG for DETAILED and VERBOSE for VERBOSE, so more
                    // detailed levels log lower priorities.
                    val priority = when (logLevel) {
                        AppLogLevel.BASIC -> Log.INFO
                        AppLogLevel.DETAILED -> Log.DEBUG
                        AppLogLevel.VERBOSE -> Log.VERBOSE
                    }
                    Log.println(priority, "Wine", line)
                    loaderFault(line)?.let {
                        Log.e("Wine", "The guest aborted while loading: $it")
                        onFault?.invoke(it)
                    }
                }
            }
        }
    }.apply {
        name = "Wine output ${processId(process)}"
        isDaemon = true
        start()
    }

    private fun loaderFault(line: String): String? {
        // Example: a line with Initializing dlls for L"C:\\game\\app.exe" gives module
        // C:\game\app.exe; a line without that marker gives an empty string.
        val module = line.substringAfter("Initializing dlls for L\"", "")
            .substringBefore("\"", "")
        if (module.isNotEmpty()) {
            val fault = lastLoaderModule
            lastLoaderModule = null
            // A fault is reported only if a loader_init failure came before and the module is not
            // one of the guestServices; either way the pending failure is cleared.
            return if (
                fault == null ||
                guestServices.any { module.endsWith(it, ignoreCase = true) }
            ) {
                null
            } else {
                "$fault could not be initialised for ${module.substringAfterLast('\\')}"
            }
        }
        if (line.contains("failed to initialize, aborting")) {
            // Example: loader_init "foo.dll" failed to initialize, aborting stores foo.dll, and a
            // later app.exe line reports "foo.dll could not be initialised for app.exe".
            lastLoaderModule = line.substringAfter("loader_init ").substringBefore(" failed")
                .trim('"')
            return null
        }
        if (line.contains("to unimplemented function") && line.endsWith(", aborting")) {
            // Example: "... to unimplemented function kernel32.Foo, aborting" becomes
            // "kernel32.Foo is missing from the guest".
            return line.substringAfter("to unimplemented function ")
                .removeSuffix(", aborting") + " is missing from the guest"
        }
        return null
    }

    private fun awaitExit(process: Process) = Thread {
        // If waiting fails, the status is reported as -1.
        val status = runCatching { process.waitFor() }.getOrDefault(-1)
        Log.i("Wine", "The guest exited with code $status")
        // Reports the exit only if stop is not in progress and this is still the current guest,
        // then clears process so start can run again.
        if (!stopping && this.process == process) {
            this.process = null
            onExit?.invoke(status)
        }
    }.apply {
        name = "Wine exit ${processId(process)}"
        isDaemon = true
        start()
    }

    @Synchronized
    fun stop() {
        Log.d("Wine", "Stopping guest")
        stopping = true
        schedulingThread?.interrupt()
        schedulingThread = null
        val liveProcesses = listOfNotNull(process, serverProcess)
        val pids = sessionPids().toMutableSet()
        // Every stopped process is continued first, so it can act on the SIGTERM that follows.
        for (pid in pausedPids + pids) {
            runCatching { Os.kill(pid, OsConstants.SIGCONT) }
        }
        val terminalSignal = OsConstants.SIGTERM
        // Reversing the discovery order signals children before their parents.
        pids.toList().asReversed().forEach { pid ->
            runCatching { Os.kill(pid, terminalSignal) }
        }
        liveProcesses.forEach { it.destroy() }
        if (liveProcesses.isNotEmpty()) {
            // all stops at the first process that has not exited, so the wait is at most 250 ms
            // for each process until one fails.
            val gracefulTermination = liveProcesses.all {
                it.waitFor(250, TimeUnit.MILLISECONDS)
            }
            if (!gracefulTermination) {
                Log.w("Wine", "Guest ignored graceful shutdown, forcing termination")
                // Sends SIGKILL to the same pids collected before SIGTERM was sent.
                pids.toList().asReversed().forEach { pid ->
                    runCatching { Os.kill(pid, OsConstants.SIGKILL) }
                }
            }
        }
        process = null
        serverProcess = null
        pausedPids.clear()
        guestPaused = false
        // wineserver -k clears any Wine processes still left in the prefix before the servers go
        // down.
        killSession()
        vortek?.stop()
        vortek = null
        virgl?.stop()
        virgl = null
        // Clearing xConnector lets a later startServers call build the servers again.
        xConnector?.stop()
        xConnector = null
        alsaConnector?.stop()
        alsaConnector = null
        shmConnector?.stop()
        shmConnector = null
        sharedMemory?.deleteAll()
        sharedMemory = null
        Log.d("Wine", "Guest stopped")
    }
}
