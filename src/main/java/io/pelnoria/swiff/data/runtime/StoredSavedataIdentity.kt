package io.pelnoria.swiff.data.runtime

/**
 * Pairs a runtime id with a canonical string.
 */
internal data class StoredSavedataIdentity(val runtimeId: String, val canonical: String)
