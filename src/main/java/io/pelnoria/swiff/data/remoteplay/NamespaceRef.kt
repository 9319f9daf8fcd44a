package io.pelnoria.swiff.data.remoteplay

/**
 * Reference to a namespace: its kind and identity.
 */
data class NamespaceRef(
    val kind: NamespaceKind,
    val identity: String,
)
