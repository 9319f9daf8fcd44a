package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.domain.shockwaveProjectorIds
import io.pelnoria.swiff.linux.FlashpointNavigator

private const val TAG = "Linux"
const val COMPONENT_FILE_EXTENSION = "zip"
const val PROJECTOR_FILE_EXTENSION = "exe"

fun unityPluginEntry(name: String): Boolean {
    // takeIf detects a missing prefix, because removePrefix returns the name unchanged when it
    // doesn't match.
    val path = name.removePrefix("BrowserPlugins/UnityWebPlayer/").takeIf { it != name } ?: return false
    val version = FlashpointNavigator.UNITY_VERSIONS.firstOrNull { path.startsWith("Unity3d$it/") } ?: return false
    // Accepts every file in a known Unity version folder except its UnityBugReporter.exe.
    return path.removePrefix("Unity3d$version/") != "UnityBugReporter.exe"
}

fun shockwavePlayerEntry(name: String): Boolean =
    name.startsWith("BrowserPlugins/Shockwave/Adobe/Director") ||
        name.removePrefix("Shockwave/").takeIf { it != name }
            ?.let { shockwaveProjectorIds.any { id -> it.startsWith("$id/") } } == true
