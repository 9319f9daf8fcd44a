package io.pelnoria.swiff.data.runtime

/** Optional runtime overrides, shared across threads. */
internal object ForcedRuntime {
    /**
     * Volatile makes each write visible to other threads. Each field is set on its own, so the
     * three are not updated together. Null means no override.
     */
    @Volatile var flashRuntime: FlashRuntime? = null
    @Volatile var shockwaveRuntime: ShockwaveRuntime? = null
    @Volatile var webPlayer: WebPlayer? = null
}
