package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

// 게임이 한 번이라도 보인 뒤에 null 이 오면 삭제된 것으로 표시합니다.
internal class DeletedCheckCollector(
    private val found: Ref.BooleanRef,
    private val viewModel: CustomGameDetailsViewModel,
) : FlowCollector<CustomGameEntity?> {
    override suspend fun emit(value: CustomGameEntity?) {
        // Null before any non-null value is ignored, so a game that has not loaded yet is never
        // marked deleted.
        when {
            value != null -> found.element = true
            found.element -> viewModel.deleted.value = true
        }
    }
}
