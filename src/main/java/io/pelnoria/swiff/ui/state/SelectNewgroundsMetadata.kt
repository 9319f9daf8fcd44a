/*
 * Decides whether the stored Newgrounds metadata is passed on, returning it or null.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings

// 게임별 "게임 정보에 적용하기"가 지정되지 않았으면 전역 설정값을 따릅니다.
internal fun selectNewgroundsMetadata(
    current: NewgroundsGameMetadataEntity?,
    perGameSettings: GameSettingsEntity?,
    settings: AppSettings,
): NewgroundsGameMetadataEntity? {
    val perGameOverride = perGameSettings?.useNewgroundsMetadata
    // A per-game choice counts only when the settings row exists and its flag is non-null. For
    // example, false there gives null even when the global setting is true.
    val applyGlobalDefault =
        if (perGameSettings != null && perGameOverride != null) {
            perGameOverride
        } else {
            settings.newgroundsUpdateGameInformation
        }
    return if (applyGlobalDefault) current else null
}
