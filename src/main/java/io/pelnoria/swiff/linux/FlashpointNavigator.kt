/*
 * Sets up and launches a portable Gecko-based browser inside a Wine prefix so that Flash, Unity
 * Web Player and Director plugin content can run. deploy links the browser, profile and plugin
 * stores from the app's home into drive_c under fixed names. launch then refers to them only
 * through the matching C:\ paths, so deploy has to have succeeded first. launch calls
 * prepareProfile to rewrite the browser's shared mozilla.cfg and a per-game profile, then returns
 * a RuntimeLaunchSpec with the program, arguments, environment, plugin search paths and Unity
 * registry keys.
 */
package io.pelnoria.swiff.linux

import android.content.Context
import android.util.Base64

import io.pelnoria.swiff.data.runtime.RuntimeTls
import io.pelnoria.swiff.domain.unityPlayerVersions
import io.pelnoria.swiff.linux.wine.DxvkRuntime
import io.pelnoria.swiff.linux.wine.GraphicsSelection
import io.pelnoria.swiff.linux.wine.RuntimeCapabilities
import io.pelnoria.swiff.linux.wine.RuntimeConfigurationResolver
import io.pelnoria.swiff.linux.wine.RuntimeLaunchSpec
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.RuntimePlayerAdapter
import io.pelnoria.swiff.linux.wine.RuntimeWorkload
import io.pelnoria.swiff.linux.wine.WinePaths
import io.pelnoria.swiff.linux.wine.WineRegistry
import io.pelnoria.swiff.linux.wine.with

import java.io.File

object FlashpointNavigator : RuntimePlayerAdapter {

    /**
     * Relative entry inside the Unity store; the trailing slash lets it prefix a version folder
     * directly, and deploy trims the slash to link the folder itself.
     */
    const val UNITY_ENTRY = "BrowserPlugins/UnityWebPlayer/"
    const val DIRECTOR_ENTRY = "BrowserPlugins/Shockwave/Adobe/Director"
    /**
     * Marks where the certificate script starts in mozilla.cfg, so prepareProfile can cut off a
     * previously appended script before adding a fresh one.
     */
    private const val AuthorityMarker = "// swiff-runtime-authority"
    /**
     * These Windows paths resolve only through the links that deploy makes under drive_c; for
     * example, C:\swiff-browser leads to the fpnavigator-portable folder and C:\swiff-profiles to
     * profiles(context).
     */
    private const val BROWSER_PATH = "C:\\swiff-browser\\Bin\\flashpointnavigator\\flashpointnavigator.exe"
    private const val PLUGIN_PATH = "C:\\swiff-plugin"
    private const val UNITY_PATH = "C:\\swiff-unity"
    private const val DIRECTOR_PATH = "C:\\swiff-director"
    private const val PROFILE_ROOT = "C:\\swiff-profiles"

    val UNITY_VERSIONS: List<String> = unityPlayerVersions
    override val workload = RuntimeWorkload.BROWSER_PLUGIN
    override val capabilities = RuntimeCapabilities(browserPlugin = true, network = true)

    /**
     * Builds a version's folder name; for example, "5.X" gives "Unity3d5.x".
     */
    private fun unityFolder(version: String) = "Unity3d" + version.lowercase()

    fun browserStore(context: Context) = File(WinePaths.home(context), "components/navigator")
    fun pluginStore(context: Context) = File(WinePaths.home(context), "components/flash-plugin")
    fun unityStore(context: Context) = File(WinePaths.home(context), "components/unity-plugin")
    fun profiles(context: Context) = File(WinePaths.home(context), "profiles")

    fun hasBrowser(context: Context) =
        File(browserStore(context), "fpnavigator-portable/Bin/flashpointnavigator/flashpointnavigator.exe").isFile
    fun hasPlugin(context: Context) = File(pluginStore(context), "BrowserPlugins/Flash/NPSWF32_32_0_0_363.dll").isFile

    /**
     * Returns the first file in version/loader whose name starts with "np" and has a "dll"
     * extension, both matched case-insensitively. It returns null when no file matches, or when
     * the folder is missing or unreadable, because listFiles then returns null.
     */
    fun unityLoader(version: File): File? = File(version, "loader")
        .listFiles()
        ?.firstOrNull {
            it.name.startsWith("np", true) && it.extension.equals("dll", true)
        }

    fun hasDirectorPlugin(context: Context) =
        File(ShockwaveProjector.store(context), "BrowserPlugins/Shockwave/Adobe/Director/np32dsw.dll").isFile

    /**
     * True only if every listed version folder has both a loader DLL and UnityWebPlayerUpdate.exe;
     * an empty version list counts as installed.
     */
    fun hasUnityPlugin(context: Context) =
        UNITY_VERSIONS.isEmpty() || UNITY_VERSIONS.all { version ->
            val root = File(unityStore(context), "$UNITY_ENTRY${unityFolder(version)}")
            unityLoader(root) != null && File(root, "UnityWebPlayerUpdate.exe").isFile
        }

    /**
     * Writes mms.cfg into the prefix's syswow64 Flash directory, replacing any earlier copy; a
     * renderer that is not accelerated yields DisableHardwareAcceleration=1.
     */
    private fun writeFlashConfig(context: Context, graphics: GraphicsSelection) {
        val directory = File(WinePaths.prefix(context), "drive_c/windows/syswow64/Macromed/Flash")
        directory.mkdirs()

        // Flash player policy file; hardware acceleration follows the selected Direct3D renderer.
        File(directory, "mms.cfg").writeText(
            listOf(
                "ProtectedMode=0",
                "AutoUpdateDisable=1",
                "SilentAutoUpdateEnable=0",
                "DisableHardwareAcceleration=${if (graphics.direct3dRenderer.accelerated) 0 else 1}",
                "OverrideGPUValidation=1",
            ).joinToString("\n", postfix = "\n"),
        )
    }

    /**
     * Returns false without touching the prefix when Wine or the browser is missing; otherwise it
     * refreshes the links and reports whether the browser exe is reachable through them.
     */
    fun deploy(context: Context, graphics: GraphicsSelection = GraphicsSelection()): Boolean {
        if (!WinePaths.isInstalled(context) || !hasBrowser(context)) return false
        // A failed policy write is ignored, so linking still goes ahead.
        runCatching { writeFlashConfig(context, graphics) }
        val drive = File(WinePaths.prefix(context), "drive_c")
        // The profiles folder is created before linking so that the link target exists.
        val links = mapOf(
            File(drive, "swiff-browser") to File(browserStore(context), "fpnavigator-portable"),
            File(drive, "swiff-profiles") to profiles(context).also { it.mkdirs() },
        )
        links.forEach { (link, target) -> WinePaths.replaceLink(link, target) }
        // Each optional plugin link is made only when that plugin's marker file is present in its
        // store.
        if (hasPlugin(context)) {
            WinePaths.replaceLink(File(drive, "swiff-plugin"), File(pluginStore(context), "BrowserPlugins/Flash"))
        }
        if (hasUnityPlugin(context)) {
            WinePaths.replaceLink(File(drive, "swiff-unity"), File(unityStore(context), UNITY_ENTRY.trimEnd('/')))
        }
        if (hasDirectorPlugin(context)) {
            WinePaths.replaceLink(
                File(drive, "swiff-director"),
                File(ShockwaveProjector.store(context), DIRECTOR_ENTRY),
            )
        }
        // Checks through the link rather than the store, so a link that does not resolve also
        // yields false.
        return File(File(drive, "swiff-browser"), "Bin/flashpointnavigator/flashpointnavigator.exe").isFile
    }

    fun prepareProfile(
        context: Context,
        name: String,
        proxyPort: Int,
        width: Int,
        height: Int,
        hasUnity: Boolean = false,
    ): File {
        // Keeps only letters, digits, '-' and '_'; for example, "My Game!" becomes "MyGame", and a
        // name with nothing left falls back to "game".
        val safeName = name.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "game" }
        val profile = File(profiles(context), safeName)
        profile.mkdirs()
        // Clear profile locks left behind by an earlier run.
        listOf("parent.lock", ".parentlock", "lock").forEach { File(profile, it).delete() }
        // mozilla.cfg sits in the browser store rather than the profile, so the proxy ports and
        // certificate script written here also affect later launches that use other profiles.
        val extracted = File(browserStore(context), "fpnavigator-portable/Bin/flashpointnavigator")
        val mozillaConfig = File(extracted, "mozilla.cfg")
        if (!mozillaConfig.isFile) {
            // Throws IllegalStateException, so launch fails before any spec is built.
            error("Flashpoint Navigator preferences are missing")
        }
        val original = mozillaConfig.readText()
        // Rewrites only existing ftp/http/socks/ssl port prefs; with proxyPort 9000,
        // pref("network.proxy.http_port", 8080); becomes pref("network.proxy.http_port", 9000);.
        val withProxy = original.replace(Regex("""pref\("network\.proxy\.(ftp|http|socks|ssl)_port", \d+\);""")) { match ->
            "pref(\"network.proxy.${match.groupValues[1]}_port\", $proxyPort);"
        }
        // Drops everything from the marker onward, so repeated runs replace the old certificate
        // script instead of stacking copies.
        val base = if (withProxy.contains(AuthorityMarker)) withProxy.substringBefore(AuthorityMarker).trimEnd() else withProxy
        val cleared = "$base\n${authorityScript(context)}"
        // Skips the write when the content is unchanged.
        if (cleared != original) mozillaConfig.writeText(cleared)
        File(profile, "user.js").writeText(
            listOf(
                "user_pref(\"network.proxy.type\", 1);",
                "user_pref(\"network.proxy.http\", \"127.0.0.1\");",
                "user_pref(\"network.proxy.http_port\", $proxyPort);",
                "user_pref(\"network.proxy.ssl\", \"127.0.0.1\");",
                "user_pref(\"network.proxy.ssl_port\", $proxyPort);",
                "user_pref(\"network.proxy.share_proxy_settings\", true);",
                "user_pref(\"network.proxy.no_proxies_on\", \"\");",
                "user_pref(\"plugin.default.state\", 2);",
                "user_pref(\"plugin.state.flash\", 2);",
                "user_pref(\"plugin.state.npunity3d\", 2);",
                "user_pref(\"dom.ipc.plugins.flash.disable-protected-mode\", true);",
                "user_pref(\"privacy.popups.disable_from_plugins\", 3);",
                "user_pref(\"dom.disable_open_during_load\", true);",
                "user_pref(\"dom.popup_allowed_events\", \"\");",
                "user_pref(\"browser.link.open_newwindow\", 1);",
                "user_pref(\"browser.link.open_newwindow.restriction\", 0);",
                "user_pref(\"browser.link.open_newwindow.override.external\", 1);",
                "user_pref(\"browser.cache.disk.enable\", false);",
                "user_pref(\"browser.sessionstore.resume_from_crash\", false);",
                "user_pref(\"browser.startup.page\", 0);",
                "user_pref(\"browser.fullscreen.autohide\", true);",
                "user_pref(\"layout.css.devPixelsPerPx\", \"1.0\");",
                "user_pref(\"browser.zoom.siteSpecific\", false);",
                "user_pref(\"browser.tabs.remote.autostart\", false);",
                "user_pref(\"browser.tabs.remote.autostart.2\", false);",
                "user_pref(\"dom.ipc.processCount\", 1);",
                "user_pref(\"dom.ipc.plugins.asyncInit.enabled\", true);",
                "user_pref(\"dom.ipc.plugins.asyncdrawing.enabled\", false);",
                "user_pref(\"network.prefetch-next\", false);",
                "user_pref(\"network.dns.disablePrefetch\", true);",
                "user_pref(\"browser.safebrowsing.enabled\", false);",
                "user_pref(\"browser.safebrowsing.malware.enabled\", false);",
                "user_pref(\"browser.sessionstore.max_tabs_undo\", 0);",
                "user_pref(\"browser.sessionstore.max_windows_undo\", 0);",
                "user_pref(\"browser.tabs.animate\", false);",
                "user_pref(\"browser.fullscreen.animate\", false);",
                "user_pref(\"toolkit.cosmeticAnimations.enabled\", false);",
                "user_pref(\"accessibility.force_disabled\", 1);",
                "user_pref(\"dom.max_script_run_time\", 0);",
                "user_pref(\"dom.max_chrome_script_run_time\", 0);",
                "user_pref(\"javascript.options.baselinejit\", false);",
                "user_pref(\"javascript.options.ion\", false);",
                "user_pref(\"javascript.options.native_regexp\", false);",
                "user_pref(\"javascript.options.asmjs\", false);",
                "user_pref(\"javascript.options.wasm\", false);",
            ).joinToString("\n", postfix = "\n"),
        )
        // Places the main window at the origin, sized width by height, in fullscreen mode.
        File(profile, "xulstore.json").writeText(
            """{"chrome://browser/content/browser.xul":{"main-window":{"screenX":"0","screenY":"0","width":"$width","height":"$height","sizemode":"fullscreen"}}}""",
        )
        File(profile, "chrome").mkdirs()
        // Collapses the tabs, toolbars, menubar and title bar so that only page content shows.
        File(profile, "chrome/userChrome.css").writeText(
            "#TabsToolbar, #nav-bar, #PersonalToolbar, #toolbar-menubar, #titlebar { visibility: collapse !important; }",
        )
        // For Unity pages the embed is pinned to the top-left corner above everything else.
        val pageClamp = File(profile, "chrome/userContent.css")
        if (hasUnity) {
            pageClamp.writeText(
                "html, body { margin: 0 !important; padding: 0 !important; overflow: hidden !important; }\n" +
                    "object[type=\"application/vnd.unity\"], embed[type=\"application/vnd.unity\"] {\n" +
                    "    position: fixed !important;\n" +
                    "    left: 0 !important;\n" +
                    "    top: 0 !important;\n" +
                    "    margin: 0 !important;\n" +
                    "    z-index: 2147483647 !important;\n" +
                    "}",
            )
        } else {
            // Removed for non-Unity games so that a clamp left by an earlier Unity run in the same
            // profile no longer applies.
            pageClamp.delete()
        }
        return profile
    }

    fun launch(
        context: Context,
        profileName: String,
        url: String,
        proxyPort: Int,
        flashPlugin: Boolean,
        unityVersion: String,
        width: Int,
        height: Int,
        profile: RuntimePerformanceProfile,
        graphics: GraphicsSelection = GraphicsSelection(),
        director: Boolean = false,
    ): RuntimeLaunchSpec {
        // A non-blank unityVersion both turns on the Unity page clamp and selects the Unity
        // loader.
        val profileDirectory = prepareProfile(context, profileName, proxyPort, width, height, unityVersion.isNotBlank())
        val selectedUnity = unityVersion.ifBlank { null }
        val unityLoader = selectedUnity?.let { "$UNITY_PATH\\${unityFolder(it)}\\loader" }
        // Search order is Flash, Director, then Unity; Director is also checked on disk here, not
        // just requested.
        val pluginPaths = listOfNotNull(
            PLUGIN_PATH.takeIf { flashPlugin },
            DIRECTOR_PATH.takeIf { director && hasDirectorPlugin(context) },
            unityLoader,
        )
        val effectiveSelection = capabilities.with(graphics)
        // DXVK files are deployed only when the resolved graphics selection uses DXVK.
        if (RuntimeConfigurationResolver.usesDxvk(effectiveSelection)) DxvkRuntime.deploy(context)
        val environment = buildMap {
            // A blank override string is left out rather than set as an empty variable.
            RuntimeConfigurationResolver.dllOverrides(effectiveSelection).takeIf { it.isNotBlank() }
                ?.let { put("WINEDLLOVERRIDES", it) }
            // Joined with ";"; for example, Flash plus Unity 5.x gives
            // C:\swiff-plugin;C:\swiff-unity\Unity3d5.x\loader.
            if (pluginPaths.isNotEmpty()) put("MOZ_PLUGIN_PATH", pluginPaths.joinToString(";"))
            unityLoader?.let { put("FP_UNITY_PATH", it) }
        }
        // The Unity Web Player reads its install directory from both registry views.
        val registry = buildMap {
            // Version "1.x", in any letter case, uses the OverTheEdge key; every other version
            // uses the Unity key.
            selectedUnity?.let { version ->
                val prefix = if (version.equals("1.x", ignoreCase = true)) {
                    "Software\\OverTheEdge\\Unity\\WebPlayer"
                } else {
                    "Software\\Unity\\WebPlayer"
                }
                val values = mapOf(
                    "Directory" to WineRegistry.string("$UNITY_PATH\\${unityFolder(version)}"),
                    "UnityWebPlayerReleaseChannel" to WineRegistry.string("Stable"),
                    "StatsDone" to WineRegistry.string("yes"),
                    "UnityWebPlayerDevelopment" to WineRegistry.string("no"),
                )
                put(prefix, values)
                // Mirrors the same values, e.g. Software\Unity\WebPlayer also goes to
                // Software\Wow6432Node\Unity\WebPlayer.
                put(prefix.replace("Software\\", "Software\\Wow6432Node\\"), values)
            }
        }
        // The profile is passed through the C:\swiff-profiles link, and -new-instance starts a
        // separate browser process rather than reusing a running one.
        return RuntimeLaunchSpec(
            program = BROWSER_PATH,
            arguments = listOf("-profile", "$PROFILE_ROOT\\${profileDirectory.name}", "-new-instance", url),
            environment = environment,
            desktop = "swiff",
            workload = workload,
            capabilities = effectiveSelection,
            performanceProfile = profile,
            registry = registry,
        )
    }

    // Script appended to mozilla.cfg that imports the runtime's certificate authority.
    private fun authorityScript(context: Context): String {
        // Any failure while fetching or encoding the authority DER turns into an empty string, and
        // then no script is appended at all.
        val encoded = runCatching { Base64.encodeToString(RuntimeTls.get(context).authorityDer(), 2) }.getOrNull().orEmpty()
        if (encoded.isBlank()) return ""
        // The script tries the three-argument addCertFromBase64 first and falls back to the
        // two-argument form; outer errors are swallowed so a failed import does not break the rest
        // of mozilla.cfg.
        return """
            $AuthorityMarker
            try {
              var database = Components.classes["@mozilla.org/security/x509certdb;1"]
                .getService(Components.interfaces.nsIX509CertDB);
              try { database.addCertFromBase64("$encoded", "C,C,C", ""); }
              catch (inner) { database.addCertFromBase64("$encoded", "C,C,C"); }
            } catch (error) {}
        """.trimIndent() + "\n"
    }
}
