/*
 * Holds one guest launch; RuntimeConfigurationResolver.environment turns its workload,
 * capabilities and profile into variables.
 */
package io.pelnoria.swiff.linux.wine

import java.io.File

data class RuntimeLaunchSpec(
    val program: String,
    val arguments: List<String> = emptyList(),
    val environment: Map<String, String> = emptyMap(),
    val desktop: String? = "swiff",
    val workload: RuntimeWorkload = RuntimeWorkload.GENERIC_WINDOWS,
    val capabilities: RuntimeCapabilities = RuntimeCapabilities(),
    val performanceProfile: RuntimePerformanceProfile = RuntimePerformanceProfile.BALANCED,
    val registry: Map<String, Map<String, String>> = emptyMap(),
    val workingDirectory: File? = null,
) {
    /**
     * This is the text after the last backslash, for example C:\Games\app.exe gives app.exe; when
     * that is blank, it falls back to desktop, then guest.
     */
    val label: String
        get() =
            program.substringAfterLast('\\').ifBlank { desktop.orEmpty().ifBlank { "guest" } }
}
