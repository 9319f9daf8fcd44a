/*
 * Builds a Wine launch request for a general Windows command, a batch script, or Wine's file
 * manager. The caller's graphics selection is merged with the network capability, and DXVK is
 * deployed when that selection uses it. The program and its arguments depend on whether the
 * command is blank, a .bat or .cmd script, or anything else. WINEDLLOVERRIDES is set only when the
 * resolver returns a non-blank value. The request always runs on the "shell" desktop.
 */
package io.pelnoria.swiff.linux

import android.content.Context
import io.pelnoria.swiff.linux.wine.DxvkRuntime
import io.pelnoria.swiff.linux.wine.GraphicsSelection
import io.pelnoria.swiff.linux.wine.RuntimeCapabilities
import io.pelnoria.swiff.linux.wine.RuntimeConfigurationResolver
import io.pelnoria.swiff.linux.wine.RuntimeLaunchSpec
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.RuntimePlayerAdapter
import io.pelnoria.swiff.linux.wine.RuntimeWorkload
import io.pelnoria.swiff.linux.wine.with

/** Starts a Windows command or script, or Wine's file manager when no command is given. */
internal object WineDesktop : RuntimePlayerAdapter {
  override val workload: RuntimeWorkload = RuntimeWorkload.GENERIC_WINDOWS
  override val capabilities: RuntimeCapabilities = RuntimeCapabilities(network = true)

  /** A blank command opens wfm.exe; .bat and .cmd files run through cmd.exe. */
  fun launch(
    context: Context,
    profile: RuntimePerformanceProfile,
    selection: GraphicsSelection = GraphicsSelection(),
    command: String = "",
  ): RuntimeLaunchSpec {
    val effectiveSelection = capabilities.with(selection)
    if (RuntimeConfigurationResolver.usesDxvk(effectiveSelection)) DxvkRuntime.deploy(context)
    val wine64Override =
      RuntimeConfigurationResolver.dllOverrides(effectiveSelection)
    // The match ignores case, so "SETUP.BAT" also counts as a script.
    val internalScript = command.endsWith(".bat", ignoreCase = true) ||
      command.endsWith(".cmd", ignoreCase = true)
    val capturePath = when {
      // A blank command runs wfm.exe with /dir C:\windows as arguments.
      command.isBlank() -> "wfm.exe"
      // Scripts run through the 32-bit cmd.exe in syswow64 with "/c" and the script path.
      internalScript -> "C:\\windows\\syswow64\\cmd.exe"
      else -> command
    }
    val arguments = when {
      command.isBlank() -> listOf("/dir", "C:\\windows")
      internalScript -> listOf("/c", command)
      else -> emptyList()
    }
    // A blank override string gives an empty environment instead of an empty WINEDLLOVERRIDES
    // entry.
    val environment =
      if (wine64Override.isBlank()) emptyMap()
      else mapOf("WINEDLLOVERRIDES" to wine64Override)
    return RuntimeLaunchSpec(
      program = capturePath,
      arguments = arguments,
      environment = environment,
      desktop = "shell",
      workload = workload,
      capabilities = effectiveSelection,
      performanceProfile = profile,
    )
  }
}
