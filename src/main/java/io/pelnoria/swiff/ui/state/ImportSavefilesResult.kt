package io.pelnoria.swiff.ui.state

import android.net.Uri

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

// 지정한 uri 에서 타깃 게임의 저장 파일을 가져옵니다.
internal suspend fun CustomGameDetailsViewModel.importSavefilesResult(
    uri: Uri,
    current: CustomGameEntity,
): Result<Int> =
    container.savedataRepository.importGameSavefiles(
        uri,
        current.id,
        true,
        current.platform,
        current.portalId,
        current.sha256,
        current.sourceUrl,
        current.projectId,
    )
