/*
 * Installs the pieces of a Linux runtime (rootfs, navigator, Flash, Unity and Shockwave
 * components) for a ViewModel, and publishes progress and results through MutableStateFlows that
 * the UI observes. Every setup runs in the owner's viewModelScope through launchSetup, which sets
 * activeDependency while its block runs. The begin/download methods all follow the same order: ask
 * the repository what is missing, stop on "arm64", install the rootfs first and ask again, then
 * await each remaining dependency in turn. Each of these methods stores a retryAction before it
 * launches, so retry() can rerun the same call with the same arguments; success clears it and then
 * calls onReady.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.LinuxRuntimeInfo
import io.pelnoria.swiff.linux.LegacyWebComponent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The owner supplies only its viewModelScope, so every coroutine started here is cancelled
 * together with that scope.
 */
class LinuxRuntimeSetup(
    private val container: AppContainer,
    private val owner: ViewModel
) {
    /**
     * A null value means no setup step is shown. Failures set Failed, and success, cancel() and
     * retry() reset it to null.
     */
    val step = MutableStateFlow<LinuxSetupStep?>(null)
    /**
     * These five flags are re-read together by refreshPlayerState, and each download method also
     * re-reads the flags it touched.
     */
    val playerImported = MutableStateFlow(false)
    val navigatorInstalled = MutableStateFlow(false)
    val flashPluginInstalled = MutableStateFlow(false)
    val unityPluginInstalled = MutableStateFlow(false)
    val shockwaveProjectorInstalled = MutableStateFlow(false)
    /**
     * Starts from a default LinuxRuntimeInfo and is replaced with repository results after
     * refreshes and rootfs installs.
     */
    val runtimeInfo = MutableStateFlow(LinuxRuntimeInfo())
    /**
     * Separate from step: only installRootfs reports failures here, and dismissRootfsStep clears
     * them.
     */
    val rootfsStep = MutableStateFlow<LinuxRootfsStep?>(null)
    /**
     * Set when a launchSetup block starts and reset to null in that block's finally.
     */
    val activeDependency = MutableStateFlow<RuntimeDependency?>(null)
    /**
     * A closure around the last begin/download call and its arguments. importDependency and
     * installRootfs never set it.
     */
    private var retryAction: (() -> Unit)? = null

    /**
     * Only clears the shown step and the stored retry. A setup coroutine that is already launched
     * keeps running.
     */
    fun cancel() {
        step.value = null
        retryAction = null
    }

    /**
     * Runs in its own coroutine, so callers return before the flags update; the five repository
     * checks run one after another.
     */
    fun refreshPlayerState() {
        owner.viewModelScope.launch {
            playerImported.value = container.linuxRuntimeRepository.hasPlayer()
            navigatorInstalled.value = container.linuxRuntimeRepository.hasNavigator()
            flashPluginInstalled.value = container.linuxRuntimeRepository.hasFlashPlugin()
            unityPluginInstalled.value = container.linuxRuntimeRepository.hasUnityPlugin()
            shockwaveProjectorInstalled.value = container.linuxRuntimeRepository.hasShockwaveProjector()
        }
    }

    /**
     * The finally resets activeDependency on success, on a thrown exception and on cancellation
     * alike.
     */
    private fun launchSetup(dependency: RuntimeDependency, block: suspend () -> Unit) {
        owner.viewModelScope.launch {
            activeDependency.value = dependency
            try {
                block()
            } finally {
                activeDependency.value = null
            }
        }
    }

    /**
     * Imports from a user-supplied Uri instead of downloading. FLASH_PLAYER reads the same Uri
     * twice: the plugin import runs only if the players import succeeded, and mapCatching turns
     * the getOrThrow exception back into a failed Result. ROOTFS always fails.
     */
    fun importDependency(dependency: RuntimeDependency, uri: Uri, onReady: () -> Unit = {}) {
        launchSetup(dependency) {
            val result = when (dependency) {
                RuntimeDependency.FLASH_PLAYER ->
                    container.linuxRuntimeRepository.importComponent(LegacyWebComponent.FLASH_PLAYERS, uri).mapCatching {
                        container.linuxRuntimeRepository.importComponent(LegacyWebComponent.FLASH_PLUGIN, uri).getOrThrow()
                    }
                RuntimeDependency.NAVIGATOR -> container.linuxRuntimeRepository.importComponent(LegacyWebComponent.NAVIGATOR, uri)
                RuntimeDependency.UNITY_PLUGIN -> container.linuxRuntimeRepository.importComponent(LegacyWebComponent.UNITY_PLUGIN, uri)
                RuntimeDependency.SHOCKWAVE_PLAYER -> container.linuxRuntimeRepository.importComponent(LegacyWebComponent.SHOCKWAVE_PLAYERS, uri)
                RuntimeDependency.ROOTFS -> Result.failure(IllegalArgumentException("The rootfs is delivered by the application store"))
            }
            // refreshPlayerState launches a separate coroutine, so onReady can run before the
            // installed flags are updated.
            if (result.isSuccess) {
                refreshPlayerState()
                step.value = null
                onReady()
            }
            // A failure whose exception has no message is shown as Failed with an empty string.
            result.exceptionOrNull()?.let { exception ->
                step.value = LinuxSetupStep.Failed(exception.message.orEmpty())
            }
        }
    }

    /**
     * flashPlugin both adds the plugin to the requirements and decides whether FLASH_PLAYER or
     * NAVIGATOR is shown as active.
     */
    fun beginNavigator(flashPlugin: Boolean, onReady: () -> Unit) {
        retryAction = { beginNavigator(flashPlugin, onReady) }
        launchSetup(if (flashPlugin) RuntimeDependency.FLASH_PLAYER else RuntimeDependency.NAVIGATOR) {
            val repository = container.linuxRuntimeRepository
            var missing = repository.missingRequirements(
                navigator = true,
                flashPlugin = flashPlugin,
                projector = false
            )
            // An "arm64" entry stops setup before anything is downloaded.
            if (missing.contains("arm64")) {
                step.value = LinuxSetupStep.Failed("Flashpoint Navigator is not available for this device")
                return@launchSetup
            }
            // The rootfs is installed first and the requirements are queried again, because the
            // missing list was computed before it existed. Here runtimeInfo is refreshed with
            // false rather than true.
            if (missing.contains("rootfs")) {
                val result = enqueueRootfs().await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
                runtimeInfo.value = repository.runtimeInfo(false)
                missing = repository.missingRequirements(
                    navigator = true,
                    flashPlugin = flashPlugin,
                    projector = false
                )
            }
            // The order is fixed: if both are missing, NAVIGATOR is awaited fully before
            // FLASH_PLAYER starts.
            val dependencies = buildList {
                if (missing.contains("navigator")) add(RuntimeDependency.NAVIGATOR)
                if (missing.contains("flash-plugin")) add(RuntimeDependency.FLASH_PLAYER)
            }
            // The first failed dependency ends setup. Dependencies already installed are left as
            // they are, and retryAction stays set.
            dependencies.forEach { dependency ->
                val result = enqueueRuntimeDependency(container, dependency).await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
            }
            // The flags are read back from the repository instead of being set to true after the
            // downloads.
            navigatorInstalled.value = repository.hasNavigator()
            flashPluginInstalled.value = repository.hasFlashPlugin()
            step.value = null
            retryAction = null
            onReady()
        }
    }

    /**
     * While the query runs, checking is true and error is cleared. If checkLatest is false and an
     * earlier latestVersion is known, that version and its outdatedComponents are kept, and
     * updateAvailable is recomputed. For example, installed "2" against kept latest "3" gives
     * true, and an invalid install gives true whatever the versions.
     */
    fun refreshRuntimeState(checkLatest: Boolean = true) {
        owner.viewModelScope.launch {
            val previous = runtimeInfo.value
            runtimeInfo.value = runtimeInfo.value.copy(checking = true, error = null)
            val updated = container.linuxRuntimeRepository.runtimeInfo(checkLatest = checkLatest)
            runtimeInfo.value = if (!checkLatest && previous.latestVersion != null) {
                updated.copy(
                    latestVersion = previous.latestVersion,
                    updateAvailable = !updated.valid || updated.installedVersion != previous.latestVersion,
                    outdatedComponents = previous.outdatedComponents
                )
            } else {
                updated
            }
        }
    }

    /**
     * Failures go to rootfsStep, not step, and no retryAction is stored.
     */
    fun installRootfs() {
        launchSetup(RuntimeDependency.ROOTFS) {
            rootfsStep.value = null
            val previous = runtimeInfo.value
            // Both Flash components map to FLASH_PLAYER, and distinct removes the duplicate:
            // [FLASH_PLAYERS, FLASH_PLUGIN, NAVIGATOR] becomes [FLASH_PLAYER, NAVIGATOR].
            val componentDependencies = previous.outdatedComponents.map { component ->
                when (component) {
                    LegacyWebComponent.NAVIGATOR -> RuntimeDependency.NAVIGATOR
                    LegacyWebComponent.FLASH_PLAYERS,
                    LegacyWebComponent.FLASH_PLUGIN -> RuntimeDependency.FLASH_PLAYER
                    LegacyWebComponent.UNITY_PLUGIN -> RuntimeDependency.UNITY_PLUGIN
                    LegacyWebComponent.SHOCKWAVE_PLAYERS -> RuntimeDependency.SHOCKWAVE_PLAYER
                }
            }.distinct()
            // The rootfs itself is only reinstalled when an update is pending or no single component is outdated.
            val result = if (componentDependencies.isEmpty() || previous.updateAvailable) {
                enqueueRootfs().await()
            } else {
                Result.success(Unit)
            }.mapCatching {
                componentDependencies.forEach { dependency ->
                    enqueueRuntimeDependency(container, dependency).await().getOrThrow()
                }
            }
            // Success refreshes with a latest-version check, while failure refreshes without one.
            if (result.isSuccess) {
                refreshPlayerState()
                runtimeInfo.value = container.linuxRuntimeRepository.runtimeInfo(checkLatest = true)
            }
            result.exceptionOrNull()?.let { exception ->
                rootfsStep.value = LinuxRootfsStep.Failed(exception.message.orEmpty())
                runtimeInfo.value = container.linuxRuntimeRepository.runtimeInfo(false)
            }
        }
    }

    fun dismissRootfsStep() {
        rootfsStep.value = null
    }

    /**
     * Needs only the projector, and is shown as FLASH_PLAYER while it runs. The same Flash
     * dependency is installed when "flash-player" is missing.
     */
    fun downloadRuntime(onReady: () -> Unit) {
        retryAction = { downloadRuntime(onReady) }
        launchSetup(RuntimeDependency.FLASH_PLAYER) {
            val repository = container.linuxRuntimeRepository
            var missing = repository.missingRequirements(
                navigator = false,
                flashPlugin = false,
                projector = true
            )
            if (missing.contains("arm64")) {
                step.value = LinuxSetupStep.Failed("Flash Player is not available for this device")
                return@launchSetup
            }
            if (missing.contains("rootfs")) {
                val result = enqueueRootfs().await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
                // Unlike beginNavigator, this refresh checks for the latest version.
                runtimeInfo.value = repository.runtimeInfo(true)
                missing = repository.missingRequirements(
                    navigator = false,
                    flashPlugin = false,
                    projector = true
                )
            }
            if (missing.contains("flash-player")) {
                val result = enqueueRuntimeDependency(container, RuntimeDependency.FLASH_PLAYER).await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
            }
            // Only playerImported is re-read, because this path installs nothing for the navigator
            // or plugins.
            playerImported.value = repository.hasPlayer()
            step.value = null
            retryAction = null
            onReady()
        }
    }

    /**
     * Follows the downloadRuntime sequence, but requires only the Shockwave projector and looks
     * for the "shockwave-player" key.
     */
    fun downloadShockwaveRuntime(onReady: () -> Unit) {
        retryAction = { downloadShockwaveRuntime(onReady) }
        launchSetup(RuntimeDependency.SHOCKWAVE_PLAYER) {
            val repository = container.linuxRuntimeRepository
            var missing = repository.missingRequirements(
                navigator = false,
                flashPlugin = false,
                projector = false,
                shockwaveProjector = true
            )
            if (missing.contains("arm64")) {
                step.value = LinuxSetupStep.Failed("Shockwave Player is not available for this device")
                return@launchSetup
            }
            if (missing.contains("rootfs")) {
                val result = enqueueRootfs().await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
                runtimeInfo.value = repository.runtimeInfo(true)
                missing = repository.missingRequirements(
                    navigator = false,
                    flashPlugin = false,
                    projector = false,
                    shockwaveProjector = true
                )
            }
            // The single SHOCKWAVE_PLAYER download runs only when the re-queried list still
            // reports it missing.
            if (missing.contains("shockwave-player")) {
                val result = enqueueRuntimeDependency(container, RuntimeDependency.SHOCKWAVE_PLAYER).await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
            }
            shockwaveProjectorInstalled.value = repository.hasShockwaveProjector()
            step.value = null
            retryAction = null
            onReady()
        }
    }

    /**
     * The Unity plugin also requires the navigator, so both are requested from the repository.
     */
    fun downloadUnityRuntime(onReady: () -> Unit) {
        retryAction = { downloadUnityRuntime(onReady) }
        launchSetup(RuntimeDependency.UNITY_PLUGIN) {
            val repository = container.linuxRuntimeRepository
            var missing = repository.missingRequirements(
                navigator = true,
                flashPlugin = false,
                projector = false,
                unityPlugin = true
            )
            if (missing.contains("arm64")) {
                step.value = LinuxSetupStep.Failed("Unity Web Player is not available for this device")
                return@launchSetup
            }
            if (missing.contains("rootfs")) {
                val result = enqueueRootfs().await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
                runtimeInfo.value = repository.runtimeInfo(true)
                missing = repository.missingRequirements(
                    navigator = true,
                    flashPlugin = false,
                    projector = false,
                    unityPlugin = true
                )
            }
            // NAVIGATOR comes before UNITY_PLUGIN, so the navigator is in place before the plugin
            // is installed.
            val dependencies = buildList {
                if (missing.contains("navigator")) add(RuntimeDependency.NAVIGATOR)
                if (missing.contains("unity-plugin")) add(RuntimeDependency.UNITY_PLUGIN)
            }
            dependencies.forEach { dependency ->
                val result = enqueueRuntimeDependency(container, dependency).await()
                if (result.isFailure) {
                    step.value = LinuxSetupStep.Failed(result.exceptionOrNull()?.message.orEmpty())
                    return@launchSetup
                }
            }
            // Both flags are refreshed, because either dependency may have just been installed.
            navigatorInstalled.value = repository.hasNavigator()
            unityPluginInstalled.value = repository.hasUnityPlugin()
            step.value = null
            retryAction = null
            onReady()
        }
    }

    /**
     * Reruns the stored call, which stores itself again. If nothing is stored (after a success,
     * after cancel(), or after an importDependency or installRootfs failure), it only clears the
     * step.
     */
    fun retry() {
        step.value = null
        retryAction?.invoke()
    }

    /**
     * Shorthand for the shared dependency queue with ROOTFS. Callers await the Deferred and check
     * its Result.
     */
    private fun enqueueRootfs(): Deferred<Result<Unit>> = enqueueRuntimeDependency(container, RuntimeDependency.ROOTFS)
}
