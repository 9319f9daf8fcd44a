package io.pelnoria.swiff.ui.state

import android.net.Uri

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

// 타깃 게임의 저장 파일을 지정한 uri 로 내보냅니다.
internal suspend fun CustomGameDetailsViewModel.exportSavefilesResult(
    uri: Uri,
    current: CustomGameEntity,
): Result<Int> =
    container.savedataRepository.exportGameSavefiles(
        uri,
        current.id,
        true,
        current.platform,
        current.portalId,
        current.sha256,
        current.sourceUrl,
        current.projectId,
    )
