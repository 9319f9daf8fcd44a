package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.linux.LegacyWebComponent

/** Installed and latest versions of Swiff's Linux legacy-web runtime. */
data class LinuxRuntimeInfo(
    val installed: Boolean = false,
    val valid: Boolean = false,
    val installedVersion: String? = null,
    val latestVersion: String? = null,
    val updateAvailable: Boolean = false,
    val checking: Boolean = false,
    val error: String? = null,
    val outdatedComponents: Set<LegacyWebComponent> = emptySet(),
)
