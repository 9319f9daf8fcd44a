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
 * Each slot is a top-level val, so callers get the same lambda instance on every recomposition. A
 * lambda written inline at the call site is a new object each time it is created, unless it is
 * remembered.
 */
internal val `lambda-1`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

/**
 * Unlike most icons here, this one has a description, so accessibility services read it aloud.
 */
internal val `lambda-2`: @Composable () -> Unit = {
    Icon(Icons.Outlined.FileDownload, contentDescription = stringResource(R.string.import_layout))
}

/**
 * A null contentDescription leaves the icon unannounced, so any spoken label must come from the
 * element around it.
 */
internal val `lambda-3`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null)
}

internal val `lambda-4`: @Composable () -> Unit = {
    Icon(Icons.Outlined.MoreVert, contentDescription = null)
}

internal val `lambda-5`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = null)
}

internal val `lambda-6`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gesture, contentDescription = null)
}

/**
 * A fixed white tint ignores the theme, so this icon stays white in light and dark themes and
 * needs a contrasting background behind it.
 */
internal val `lambda-7`: @Composable () -> Unit = {
    Icon(Icons.Outlined.DragIndicator, contentDescription = null, tint = Color.White)
}

internal val `lambda-8`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null)
}

internal val `lambda-9`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Edit, contentDescription = null)
}

internal val `lambda-10`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = null)
}

internal val `lambda-11`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.Undo, contentDescription = null)
}

internal val `lambda-12`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.Redo, contentDescription = null)
}

internal val `lambda-13`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Save, contentDescription = null)
}

internal val `lambda-14`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gesture, contentDescription = null)
}

internal val `lambda-15`: @Composable () -> Unit = {
    Text(stringResource(R.string.layout_name))
}

internal val `lambda-16`: @Composable () -> Unit = {
    Text(stringResource(R.string.edit_element))
}

internal val `lambda-17`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

/**
 * The LazyItemScope receiver means this can only be used as the content of a lazy list item.
 */
internal val `lambda-18`: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_actions))
}

internal val `lambda-19`: @Composable () -> Unit = {
    Text(stringResource(R.string.toggleable))
}

internal val `lambda-20`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Check, contentDescription = null)
}

/**
 * This reuses lambda-20 instead of repeating the Icon call, so editing lambda-20 also changes this
 * slot.
 */
internal val `lambda-21`: @Composable () -> Unit = {
    SettingsIconSlot { `lambda-20`() }
}

internal val `lambda-22`: @Composable () -> Unit = {
    Text(stringResource(R.string.stick_behaviour))
}

internal val `lambda-23`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Gamepad, contentDescription = null)
}

/**
 * Same pattern as lambda-21: lambda-23 is wrapped, so the two stay in step.
 */
internal val `lambda-24`: @Composable () -> Unit = {
    SettingsIconSlot { `lambda-23`() }
}

internal val `lambda-25`: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_background))
}

internal val `lambda-26`: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_content))
}

internal val `lambda-27`: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.settings_section_stick))
}

internal val `lambda-28`: @Composable () -> Unit = {
    Text(stringResource(R.string.element_text))
}

internal val `lambda-29`: @Composable () -> Unit = {
    Text(stringResource(R.string.search_icons))
}

internal val `lambda-30`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Close, contentDescription = null)
}

internal val `lambda-31`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

internal val `lambda-32`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Search, contentDescription = null)
}

/**
 * This Delete icon is announced through unmap_action; the Delete icons in lambda-5 and lambda-10
 * pass null and are skipped.
 */
internal val `lambda-33`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = stringResource(R.string.unmap_action))
}

/**
 * The ColumnScope receiver limits this to column content. Rows 34 to 37 share 16dp padding, an 8dp
 * gap and an 18dp icon; change all four together or the rows stop aligning.
 */
internal val `lambda-34`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Keyboard, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.keyboard))
    }
}

internal val `lambda-35`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The numpad row reuses the Keyboard icon, so only its text tells it apart from the
        // keyboard row.
        Icon(Icons.Outlined.Keyboard, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.numpad))
    }
}

internal val `lambda-36`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Mouse, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.mouse))
    }
}

internal val `lambda-37`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.SettingsApplications, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
        Text(stringResource(R.string.app))
    }
}

/**
 * With no size modifier, this icon uses the Material default of 24dp, larger than the 18dp icons
 * in the menu rows.
 */
internal val `lambda-38`: @Composable () -> Unit = {
    Icon(Icons.Outlined.SettingsApplications, contentDescription = null)
}

/**
 * This shows J2ME_FIRE's label as text in place of an icon, centred in the Box.
 */
internal val `lambda-39`: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // The onPrimaryContainer colour is only legible when the label is drawn on a
        // primaryContainer surface.
        Text(
            text = J2ME_FIRE.label,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
