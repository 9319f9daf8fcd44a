/*
 * Maps a namespace to a lookup kind and identity by its prefix, returning null when no prefix
 * matches or nothing follows it.
 */
@file:JvmName("GameIdentityKt")

package io.pelnoria.swiff.data.remoteplay

/**
 * Catalog prefixes are stripped to leave the catalog identity.
 */
private val catalogPrefixes = listOf("FLASH_", "SHOCKWAVE_", "HTML5_", "J2ME_", "UNITY_")

fun parseNamespace(namespace: String): NamespaceRef? {
    // C_WEB_ keeps the whole namespace as identity, because resolution compares it with recomputed
    // web namespaces.
    val ref = when {
        namespace.startsWith("C_FLASH_") -> NamespaceRef(NamespaceKind.HASH, namespace.removePrefix("C_FLASH_"))
        namespace.startsWith("C_SHOCKWAVE_") -> NamespaceRef(NamespaceKind.HASH, namespace.removePrefix("C_SHOCKWAVE_"))
        namespace.startsWith("C_SCRATCH_") -> NamespaceRef(NamespaceKind.PROJECT, namespace.removePrefix("C_SCRATCH_"))
        namespace.startsWith("C_WEB_") -> NamespaceRef(NamespaceKind.URL, namespace)
        namespace.startsWith("NG_FLASH_") -> NamespaceRef(NamespaceKind.PORTAL, namespace.removePrefix("NG_FLASH_"))
        namespace.startsWith("NG_HTML5_") -> NamespaceRef(NamespaceKind.PORTAL, namespace.removePrefix("NG_HTML5_"))
        else -> catalogPrefixes.firstOrNull { namespace.startsWith(it) }
            ?.let { NamespaceRef(NamespaceKind.CATALOG, namespace.removePrefix(it)) }
    }
    // A bare prefix such as "NG_FLASH_" leaves a blank identity and yields null.
    return ref?.takeIf { it.identity.isNotBlank() }
}
