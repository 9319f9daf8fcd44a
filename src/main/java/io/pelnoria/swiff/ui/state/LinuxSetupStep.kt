/*
 * Each setup step exposes a message, which Failed simply stores.
 */
package io.pelnoria.swiff.ui.state

sealed interface LinuxSetupStep {
    val message: String

    data class Failed(override val message: String) : LinuxSetupStep
}
