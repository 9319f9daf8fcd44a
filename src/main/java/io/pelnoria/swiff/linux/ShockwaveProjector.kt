/*
 * Sets up a Shockwave player pack under Wine and builds the request that starts it. deploy links
 * the prefix's player directory to one version's payload, writes proxy.txt and port.txt there, and
 * renames the disabled Xtras back. launch stages local content into drive_c/swiff-content through
 * contentPath and picks Projector.exe or SPR.exe from the deployed directory. For the projector it
 * also writes Projector.ini. It returns a RuntimeLaunchSpec that runs the player through "start
 * /wait". deploy must have succeeded first, or launch finds no executables in the deployed
 * directory.
 */
package io.pelnoria.swiff.linux

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.runtime.RuntimeContentEntry
import io.pelnoria.swiff.data.runtime.RuntimeContentRoot
import io.pelnoria.swiff.domain.launchCommandArguments
import io.pelnoria.swiff.domain.launchCommandTarget
import io.pelnoria.swiff.domain.shockwaveProjectorIds
import io.pelnoria.swiff.linux.wine.DxvkRuntime
import io.pelnoria.swiff.linux.wine.GraphicsSelection
import io.pelnoria.swiff.linux.wine.RuntimeCapabilities
import io.pelnoria.swiff.linux.wine.RuntimeConfigurationResolver
import io.pelnoria.swiff.linux.wine.RuntimeLaunchSpec
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.RuntimePlayerAdapter
import io.pelnoria.swiff.linux.wine.RuntimeWorkload
import io.pelnoria.swiff.linux.wine.WinePaths
import io.pelnoria.swiff.linux.wine.with
import java.io.File
import java.nio.file.Files

/**
 * Runs Macromedia Shockwave Player as a complete prepackaged Windows player.
 */
internal object ShockwaveProjector : RuntimePlayerAdapter {
  override val workload: RuntimeWorkload = RuntimeWorkload.SHOCKWAVE_PROJECTOR
  override val capabilities: RuntimeCapabilities = RuntimeCapabilities(network = true)
  private const val PLAYER_DIR = "swiff-shockwave-player"
  private const val PACK_DIR = "components/shockwave-players"
  /** Xtras that are re-enabled in the deployed player on every deploy. */
  private val restoredXtraFiles = listOf("Font Xtra.x32", "Mui Dialog.x32")

  /**
   * All version payloads sit under the Wine home, outside the prefix.
   */
  fun store(context: Context): File = File(WinePaths.home(context), PACK_DIR)

  /**
   * The per-version payload directory, one per entry in
   * [io.pelnoria.swiff.domain.shockwaveProjectorIds]. A blank version falls back to PJ1159.
   */
  fun versionDir(context: Context, version: String): File {
    // For example, the version "PJ12" gives "Shockwave/PJ12", and a blank or whitespace-only
    // version gives "Shockwave/PJ1159".
    val dirName = "Shockwave/${version.ifBlank { "PJ1159" }}"
    return File(store(context), dirName)
  }

  /**
   * Inside the prefix's drive_c, so Wine sees this directory as C:\swiff-shockwave-player.
   */
  fun deployed(context: Context): File =
    File(WinePaths.prefix(context), "drive_c/$PLAYER_DIR")

  /**
   * True only when every known version has all four files; with an empty id list, all returns
   * true.
   */
  fun isAvailable(context: Context): Boolean =
    shockwaveProjectorIds.all { version ->
      val dir = versionDir(context, version)
      File(dir, "Projector.exe").isFile &&
        File(dir, "SPR.exe").isFile &&
        File(dir, "proxy.txt").isFile &&
        File(dir, "port.txt").isFile
    }

  /** Point [deployed] at the pack for [variant] (a Shockwave version id). */
  fun deploy(context: Context, variant: String, port: Int): Boolean {
    val source = versionDir(context, variant)
    // Fails early when the payload is missing, Wine is not installed, or the port is outside the
    // TCP range 1 to 65535.
    if (!source.isDirectory || !WinePaths.isInstalled(context) || port !in 1..65535) return false
    Log.i("Wine", "Deploying Shockwave projector variant=${source.name}")
    WinePaths.replaceLink(deployed(context), source)
    // Any exception from the writes or renames gives false, and success also needs SPR.exe in the
    // deployed directory.
    return runCatching {
      File(deployed(context), "proxy.txt").writeText("1")
      File(deployed(context), "port.txt").writeText(port.toString())
      // Re-enable the Xtras that the pack ships disabled.
      File(deployed(context), "Xtras").also { directory ->
        restoredXtraFiles.forEach { name ->
          File(directory, "$name.disabled")
            .takeIf(File::isFile)
            ?.renameTo(File(directory, name))
        }
      }
      File(deployed(context), "SPR.exe").isFile
    }.getOrDefault(false)
  }

  /** Stage the movie under the Wine prefix and return its Windows path. */
  fun contentPath(
    context: Context,
    movie: String,
    key: String = "",
    root: RuntimeContentRoot? = null,
    entry: RuntimeContentEntry? = null,
  ): String {
    if (entry != null) {
      // Only letters and digits are kept, capped at eight; "ab-cd_123456789" becomes "abcd1234",
      // and a key with none of them becomes "game".
      val safeKey =
        key.filter { it.isLetterOrDigit() }.take(8).ifBlank { "game" }
      val contentRoot = File(WinePaths.prefix(context), "drive_c/swiff-content/$safeKey")
      // A symlinked content directory is replaced by a real one.
      if (Files.isSymbolicLink(contentRoot.toPath())) {
        Files.delete(contentRoot.toPath())
      }
      // Copy every file of the bundle that is missing or changed, skipping unsafe paths.
      (root?.files() ?: sequenceOf(entry)).forEach { file ->
        val relative = file.relativePath.replace('\\', '/').trimStart('/')
        // Empty segments, as in "a//b", and dot segments make the file be skipped rather than
        // copied.
        if (relative.split('/').any { it.isBlank() || it == "." || it == ".." }) return@forEach
        val target = File(contentRoot, relative).canonicalFile
        // After canonical resolution the target must still lie strictly under contentRoot, or the
        // file is skipped.
        if (!target.path.startsWith(contentRoot.canonicalPath + File.separator)) {
          return@forEach
        }
        // Size plus modification time serves as the change check, so an unchanged bundle is not
        // copied again.
        val matchesSource = target.isFile &&
          target.length() == file.length &&
          target.lastModified() == file.lastModified
        if (!matchesSource) {
          target.parentFile?.mkdirs()
          file.open().use { input -> target.outputStream().use(input::copyTo) }
          // Copies the source's modification time so the check above matches on the next launch.
          target.setLastModified(file.lastModified)
        }
      }
      val selected = File(contentRoot, entry.relativePath.replace('\\', '/').trimStart('/'))
      // A missing movie is only logged; its Windows path is still returned.
      if (!selected.isFile) {
        Log.e("Wine", "Shockwave movie is missing after staging: ${selected.path}")
      }
      // For example, key "abc" and entry "movies/a.dcr" give "C:\swiff-content\abc\movies\a.dcr".
      return "C:\\swiff-content\\$safeKey\\${entry.relativePath.replace('/', '\\')}"
    }
    // Without an entry, only a movie string containing a CUSTOM_ name ending in .dcr, .dir or .dxr
    // is staged. Any other string comes back unchanged, which launch reads as "not staged".
    val custom =
      Regex("CUSTOM_[0-9a-f-]+\\.(dcr|dir|dxr)", RegexOption.IGNORE_CASE).find(movie)?.value
        ?: return movie
    val source = File(context.filesDir, "custom/$custom")
    if (!source.isFile) return movie
    val contentDir = File(WinePaths.prefix(context), "drive_c/swiff-content")
    val target = File(contentDir, source.name)
    // Only a missing target or a size difference triggers a re-copy; the modification time is not
    // compared here.
    if (!target.isFile || target.length() != source.length()) {
      contentDir.mkdirs()
      source.copyTo(target, overwrite = true)
    }
    return "C:\\swiff-content\\${target.name}"
  }

  /** Stage the content if needed and build the Wine launch request. */
  fun launch(
    context: Context,
    key: String,
    movie: String,
    root: RuntimeContentRoot?,
    entry: RuntimeContentEntry?,
    command: String,
    profile: RuntimePerformanceProfile,
    selection: GraphicsSelection = GraphicsSelection(),
  ): RuntimeLaunchSpec {
    val effectiveSelection = capabilities.with(selection)
    if (RuntimeConfigurationResolver.usesDxvk(effectiveSelection)) DxvkRuntime.deploy(context)
    val commandArgs = launchCommandArguments(command)
    // When the command yields no target, the movie itself becomes the target.
    val commandTarget = launchCommandTarget(command).ifBlank { movie }
    // The redirector is used directly only for http or https targets, and only when SPR.exe is
    // deployed.
    val directRedirector = File(deployed(context), "SPR.exe").takeIf {
      it.isFile && commandTarget.startsWith("http", ignoreCase = true)
    }
    val content = when {
      // Online movies are handed to the redirector unchanged.
      directRedirector != null -> movie
      else -> contentPath(context, movie, key, root, entry)
    }
    val executable = when {
      directRedirector != null -> directRedirector
      // Staged local content runs in the full projector.
      content != movie && File(deployed(context), "Projector.exe").isFile -> File(deployed(context), "Projector.exe")
      else -> File(deployed(context), "SPR.exe")
    }
    // The projector gets the staged Windows path, while SPR.exe gets the command target as
    // written.
    val launchTarget = if (executable.name == "Projector.exe") content else commandTarget
    Log.i(
      "Wine",
      "Shockwave content mode=${if (executable.name == "Projector.exe") "local" else "redirector"} " +
        "target=$launchTarget",
    )
    // Clear the message trace of the previous session.
    File(deployed(context), "messages.txt").delete()
    // Projector.ini holds the movie list of the local projector.
    if (executable.name == "Projector.exe") {
      val movieList = File(deployed(context), "Projector.ini")
      val movieListText = "[Movies]\r\nMovie01=$launchTarget\r\n"
      val wrote = runCatching { movieList.writeText(movieListText) }
        .onFailure { Log.e("Wine", "Could not write the Shockwave playlist at ${movieList.path}: ${it.message}", it) }
        .isSuccess
      // Reads the file back to confirm the write; the result is only logged and does not stop the
      // launch.
      val verified = wrote && runCatching { movieList.readText() }.getOrNull() == movieListText
      Log.i(
        "Wine",
        "Shockwave playlist path=${movieList.path} Movie01=$launchTarget verified=$verified",
      )
    }
    val contextualArguments = buildList {
      if (executable.name == "Projector.exe" && content != movie) {
        if (commandArgs.none { it.equals("--setTheMoviePath", true) }) {
          add("--setTheMoviePath")
          add(commandTarget.substringBefore('?').substringBeforeLast('/', "") + "/")
        }
        if (commandArgs.none { it.equals("--setTheMovieName", true) }) {
          add("--setTheMovieName")
          add(commandTarget.substringBefore('?').substringAfterLast('/'))
        }
      }
    }
    // In every branch this is the same file as executable.
    val shockwaveExecutable = when {
      executable.name == "Projector.exe" -> executable
      directRedirector != null -> directRedirector
      else -> File(deployed(context), "SPR.exe")
    }
    Log.i(
      "Wine",
      "Shockwave executable=${shockwaveExecutable.name} direct3d=${effectiveSelection.direct3dRenderer.id} " +
        "opengl=${effectiveSelection.openglDriver.id} driver=${effectiveSelection.graphicsDriver.id}",
    )
    // Arguments run in order: executable, target, then the added path and name, then the command's
    // own arguments. /unix lets start take the executable's Unix path.
    return RuntimeLaunchSpec(
      // "start /wait" keeps the start command running until the player exits.
      program = "start",
      arguments = listOf("/wait", "/unix", shockwaveExecutable.path, launchTarget) +
        contextualArguments +
        commandArgs,
      environment = mapOf(
        "WINEDLLOVERRIDES" to
          RuntimeConfigurationResolver.dllOverrides(effectiveSelection, "msvcrt=n,b"),
      ),
      desktop = null,
      workload = workload,
      capabilities = effectiveSelection,
      performanceProfile = profile,
      workingDirectory = deployed(context),
    )
  }

  fun logDiagnostics(context: Context) {
    return
  }
}
