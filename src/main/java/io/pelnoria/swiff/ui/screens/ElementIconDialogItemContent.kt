/*
 * Renders one cell of the icon grid from the shared item list and a grid index. It casts the item
 * to MaterialIcon, marks it selected when its name equals `selected`, and draws its glyph centred
 * in a rounded box. Tapping the cell passes the icon's name to onSelect.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.pelnoria.swiff.ui.components.MaterialIcon
import io.pelnoria.swiff.ui.components.MaterialIconFont

/** One selectable glyph cell of the [ElementIconDialog] grid; the selected icon is highlighted. */
internal class ElementIconDialogItemContent(
    private val items: List<Any?>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws if the item at this index is not a MaterialIcon, so the list must hold
        // only icons.
        val icon = items[index] as MaterialIcon
        // Selection matches by name, so icons sharing a name would all highlight.
        val isSelected = icon.name == selected
        // Clip comes before background so the highlight takes the 12dp rounded corners. Padding
        // comes before size, so each cell takes 48 + 2×4 = 56dp.
        Box(
            modifier =
                Modifier
                    .padding(4.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (isSelected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
                    ).clickable { onSelect(icon.name) },
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is drawn as text in the icon font, so it appears as an icon.
            Text(
                text = icon.glyph,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 24.sp,
                fontFamily = MaterialIconFont.family,
            )
        }
    }
}
