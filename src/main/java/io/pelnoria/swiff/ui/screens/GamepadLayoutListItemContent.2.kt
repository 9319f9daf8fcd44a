package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.ui.settings.SettingsPanel

class GamepadLayoutListItemContent(private val items: List<GamepadLayoutEntity>, private val ownerLayouts: List<GamepadLayoutEntity>, private val owner: String, private val onSelect: (GamepadLayoutEntity?, String) -> Unit, private val selectedId: (String) -> String?, private val actionTarget: MutableState<GamepadLayoutEntity?>) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        // Bits 6 record whether scope changed; bits 48 below do the same for index.
        if (changed and 6 == 0) changed = changed or if (composer.changed(scope)) 4 else 2

        if (changed and 48 == 0) changed = changed or if (composer.changed(index)) 32 else 16

        // 146 means both inputs are known unchanged, so the body is skipped unless forced.
        if (composer.shouldExecute(changed and 147 != 146, changed and 1)) {
            if (isTraceInProgress()) traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")

            val layout = items[index]
            composer.startReplaceGroup(1895854797)
            val idChanged = composer.changed(layout.id)
            var remembered: Any? = composer.rememberedValue()
            // A fresh FocusRequester is made when the layout id changes, so a reused slot never
            // keeps the focus target of another layout.
            if (idChanged || remembered == Composer.Companion.Empty) {
                val moveTarget = FocusRequester()
                composer.updateRememberedValue(moveTarget)
                remembered = moveTarget
            }

            val moveTarget = remembered as FocusRequester
            // Rows are ordered by clientHash, then by createdAt when hashes tie.
            val ordered = ownerLayouts.sortedWith(compareBy(
                { it.clientHash },
                { it.createdAt }
            ))

            // This is -1 if layout is not among ownerLayouts.
            val selectedIndex = ordered.indexOfFirst { it.id == layout.id }

            // A blank owner adds one extra row ahead of the layouts
            val showHeader = owner.isBlank()
            // With a header row, the third of five layouts is passed as position 3 of 6; without
            // one it is passed as 2 of 5.
            SettingsPanel(
                selectedIndex + if (showHeader) 1 else 0,
                ordered.size + if (showHeader) 1 else 0,
                rememberComposableLambda(-1364851941, true, GamepadLayoutActionsLambda(moveTarget, onSelect, owner, layout, selectedId, actionTarget), composer, 54) as @Composable () -> Unit,
                composer,
                384
            )

            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
