/*
 * Measures every item at a width interpolated from an equal share of the row up to the full width,
 * then places each one along a path from its row slot into a vertical stack. Because
 * progress.value is read during measure and placement, a change to that state re-runs layout. The
 * layout's height grows from one item tall to the whole stack.
 */
package io.pelnoria.swiff.ui

import androidx.compose.runtime.State
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

// Morphs the navigation items between a horizontal row (progress 0) and a vertical column (progress 1).
internal class AppNavigationMeasurePolicy(
    private val progress: State<Float>
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val spaceX = 8.dp.roundToPx()
        val itemHeight = NavigationItemHeight.roundToPx()
        // The width is one equal share of the row after the gaps are removed. For example, with
        // 400 px, 3 items and 8 px gaps, (400 - 16) / 3 = 128.
        val collapsedWidth = (constraints.maxWidth - spaceX * (measurables.lastIndex)) / measurables.size
        val currentItemWidth = lerp(collapsedWidth, constraints.maxWidth, progress.value)
        val placeables = measurables.map { measurable ->
            measurable.measure(Constraints.fixed(currentItemWidth.coerceAtLeast(0), itemHeight))
        }

        // This value is the height of every item stacked with gaps between them, which is the
        // layout's height at progress 1.
        val totalWidth = placeables.size * itemHeight + (placeables.size - 1) * spaceX
        val maxHeight = lerp(itemHeight, totalWidth, progress.value)

        return layout(constraints.maxWidth, maxHeight) {
            placeables.forEachIndexed { index, placeable ->
                val collapsedList = index * (collapsedWidth + spaceX)

                val expandedGrid = index * (itemHeight + spaceX)

                // X slides from the row slot to 0 while Y grows toward the stack offset. With the
                // numbers above, index 2 moves from 272 to 0.
                val currentX = lerp(collapsedList, 0, progress.value)
                val currentY = lerp(0, expandedGrid, progress.value)
                placeable.place(currentX, currentY)
            }
        }
    }
}
