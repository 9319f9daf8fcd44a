/*
 * Holds the fixed composable slots that the layout editor screens place into top bars, menus, list
 * items and settings rows: icons, text labels, section headers, dropdown rows and one centered
 * label. Each top-level val holds a single lambda, created once when the file's class initializes,
 * so every caller gets the same reference instead of building a new lambda where it is used. Text
 * comes from string resources through stringResource, except the J2ME fire label, which reads
 * J2ME_FIRE.label directly. Most icons pass a null contentDescription, so accessibility services
 * skip them unless the control around them has its own description.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material.icons.outlined.Gesture
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Mouse
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SettingsApplications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.J2ME_FIRE
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsSectionHeader

/**
 * Three separate vals draw the same ArrowBack icon: this one, elementEditorBackIcon and
 * iconSearchBackIcon. They are independent, so changing one leaves the other two as they are.
 * AutoMirrored flips the arrow in right-to-left locales.
 */
internal val layoutBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

/**
 * This is one of only two icons here with a contentDescription. Screen readers announce it with
 * the import_layout string even where no visible text sits beside it.
 */
internal val importLayoutIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.FileDownload, contentDescription = stringResource(R.string.import_layout))
}

internal val layoutAddIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null)
}

internal val layoutMoreIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.MoreVert, contentDescription = null)
}

internal val layoutDeleteMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = null)
}

/**
 * elementShapeIcon and layoutGestureIcon both draw Gesture, but they are separate lambdas rather
 * than one wrapping the other. Keeping them alike means editing both.
 */
internal val elementShapeIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gesture, contentDescription = null)
}

/**
 * The tint is fixed to white and does not follow the theme's content color. The handle is only
 * visible where the background behind it contrasts with white.
 */
internal val dragHandleIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.DragIndicator, contentDescription = null, tint = Color.White)
}

internal val addElementMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null)
}

internal val layoutEditIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Edit, contentDescription = null)
}

internal val deleteElementIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = null)
}

internal val layoutUndoIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.Undo, contentDescription = null)
}

internal val layoutRedoIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.Redo, contentDescription = null)
}

internal val layoutSaveIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Save, contentDescription = null)
}

internal val layoutGestureIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gesture, contentDescription = null)
}

/**
 * Text-only slots like this one set no style. They take the LocalTextStyle of the text field,
 * title or menu that places them.
 */
internal val layoutNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.layout_name))
}

internal val editElementTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.edit_element))
}

internal val elementEditorBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

/**
 * The LazyItemScope receiver means this header can only be invoked inside a lazy list's item
 * block. backgroundSectionHeader, contentSectionHeader and stickSectionHeader have the same
 * restriction.
 */
internal val actionsSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_actions))
}

internal val toggleableTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.toggleable))
}

internal val toggleableIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Check, contentDescription = null)
}

/**
 * This reuses toggleableIcon instead of repeating the Icon call, so editing toggleableIcon also
 * changes this slot.
 */
internal val toggleableSlotIcon: @Composable () -> Unit = {
    SettingsIconSlot { toggleableIcon() }
}

internal val stickBehaviourTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.stick_behaviour))
}

internal val layoutGamepadIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gamepad, contentDescription = null)
}

/**
 * Same pattern as toggleableSlotIcon: layoutGamepadIcon is wrapped, so the two stay in step.
 */
internal val layoutGamepadSlotIcon: @Composable () -> Unit = {
    SettingsIconSlot { layoutGamepadIcon() }
}

internal val backgroundSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_background))
}

internal val contentSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_content))
}

internal val stickSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_stick))
}

internal val elementTextLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.element_text))
}

internal val searchIconsLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.search_icons))
}

/**
 * The close icon has no description. Any label for this action must come from the button that
 * hosts it.
 */
internal val layoutCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Close, contentDescription = null)
}

internal val iconSearchBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

internal val layoutSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Search, contentDescription = null)
}

/**
 * This Delete icon is announced through unmap_action; the Delete icons in layoutDeleteMenuIcon and
 * deleteElementIcon pass null and are skipped.
 */
internal val unmapActionIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = stringResource(R.string.unmap_action))
}

/**
 * The ColumnScope receiver limits this to column content. The four menu rows share 16dp padding, an
 * 8dp gap and an 18dp icon; change all four together or the rows stop aligning.
 */
internal val keyboardMenuRow: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier is written fully qualified because it is not imported. size(18.dp) makes the
        // icon smaller than Icon's 24dp default so that it fits the text row.
        Icon(Icons.Outlined.Keyboard, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.keyboard))
    }
}

internal val numpadMenuRow: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The numpad row reuses the Keyboard icon. Only its text tells it apart from
        // keyboardMenuRow.
        Icon(Icons.Outlined.Keyboard, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.numpad))
    }
}

internal val mouseMenuRow: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Mouse, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.mouse))
    }
}

internal val appMenuRow: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This uses the same SettingsApplications icon as layoutAppIcon, but at 18dp. The two are
        // not linked, so swapping the icon means editing both.
        Icon(Icons.Outlined.SettingsApplications, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.app))
    }
}

internal val layoutAppIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.SettingsApplications, contentDescription = null)
}

/**
 * Without a size modifier the Box wraps the text. Center alignment only matters when the parent
 * imposes a larger minimum size, and in that case the label stays in the middle.
 */
internal val j2meFireLabel: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // The text comes from J2ME_FIRE.label rather than a string resource, so it is not
        // translated through resources. onPrimaryContainer is the theme color for content drawn on
        // primaryContainer, so the label expects that surface behind it.
        Text(
            text = J2ME_FIRE.label,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
