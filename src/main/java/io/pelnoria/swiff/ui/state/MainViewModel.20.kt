package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.RoomStatus
import io.pelnoria.swiff.data.remoteplay.roomStatus
import kotlinx.coroutines.launch

/**
 * Each setter launches in viewModelScope and returns before the value is stored; a write still
 * pending when the ViewModel is cleared is cancelled.
 */
class MainViewModel(
    private val container: AppContainer
) : ViewModel() {

    // ── Remote Play ──────────────────────────────────────────────
    fun setRemotePlayEnabled(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayEnabled(v) } }
    /**
     * String values reach the repository unchecked; nothing here parses them or limits their
     * range.
     */
    fun setRemotePlayJoinMode(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayJoinMode(v) } }
    fun setRemotePlayGuestLimit(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayGuestLimit(v) } }
    fun setRemotePlayMaxFramerate(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayMaxFramerate(v) } }
    fun setRemotePlayQuality(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayQuality(v) } }
    fun setRemotePlayDisplayName(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayDisplayName(v) } }
    fun setRemotePlayAllowVideo(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowVideo(v) } }
    fun setRemotePlayAllowMouse(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowMouse(v) } }
    fun setRemotePlayAllowKeyboard(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowKeyboard(v) } }

    /**
     * Unlike the setters, this runs in the caller's coroutine, so the caller waits for the result,
     * and cancelling the caller, not clearing this ViewModel, cancels the request.
     */
    suspend fun remotePlayRoomStatus(roomId: String): RoomStatus =
        roomStatus(container.httpClient, roomId)

    fun setEnableRichPresence(v: Boolean) { viewModelScope.launch { container.settingsRepository.setEnableRichPresence(v) } }
    fun setNotifyFriendUpdates(v: Boolean) { viewModelScope.launch { container.settingsRepository.setNotifyFriendUpdates(v) } }
}
