package io.pelnoria.swiff.ui.state

/** Where the Linux rootfs install stands, with a [message] describing it. */
sealed interface LinuxRootfsStep {
    /**
     * Every step carries a message, so any step can be shown without matching its type.
     */
    val message: String

    /** The install failed, described by [message]. */
    data class Failed(override val message: String) : LinuxRootfsStep
}
