/*
 * Renders one settings category as a scrollable list of rows, with a full-screen variant that
 * wraps it in a scaffold titled by the category. The list expands the category into sections for
 * the current scope and state, and emits a spacer, an optional header and panel-wrapped rows for
 * each section. Two pieces of local state drive dialogs: the id of the choice setting being edited
 * opens a selection dialog, and a pending reset lambda opens a confirmation dialog. Each row picks
 * its widget by setting type. In global scope a row reads `state.general` and writes through
 * `actions.main`, while in game scope it reads `state.override` and writes through `actions.game`,
 * where a null override means no per-game value.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.SelectionDialog

/**
 * Resolves the category from its id, uses its title for the scaffold and passes the scaffold's
 * padding to the list as a modifier.
 */
@Composable
fun SettingsCategoryScreen(
    categoryId: String,
    state: SettingsState,
    actions: SettingsActions,
    onBack: () -> Unit,
    scope: SettingsScope = SettingsScope.GLOBAL,
    navigator: SettingsNavigator = SettingsNavigator {},
    customSettings: Map<String, @Composable (SettingsState) -> Unit> = emptyMap(),
) {
    val category = settingsCategory(categoryId)
    SettingsScaffold(stringResource(category.titleRes), onBack) { padding ->
        SettingsCategoryList(
            category = category,
            scope = scope,
            state = state,
            actions = actions,
            navigator = navigator,
            modifier = Modifier.padding(padding),
            customSettings = customSettings,
        )
    }
}

@Composable
fun SettingsCategoryList(
    category: SettingsCategory,
    scope: SettingsScope,
    state: SettingsState,
    actions: SettingsActions,
    navigator: SettingsNavigator,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    requestFocus: Boolean = true,
    customSettings: Map<String, @Composable (SettingsState) -> Unit> = emptyMap(),
) {
    // Id of the choice setting whose selection dialog is open, or null when none is open. Rows set
    // it through `onValueChange`, and both dialog callbacks clear it.
    var choiceItemId by remember { mutableStateOf<String?>(null) }
    // Reset that waits for confirmation; rows hand over the lambda instead of running it, and it
    // only runs from the dialog's confirm button.
    var resetAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Recomputed on every composition, so sections and rows follow changes in scope and state.
    val sections = category.sectionsFor(scope, state)
    val focusRequester = remember { FocusRequester() }
    // The key is the section list only when focus is wanted and there is at least one section;
    // otherwise it is null.
    RequestInitialFocus(
        requester = focusRequester,
        key = sections.takeIf { requestFocus && it.isNotEmpty() },
    )

    // `focusRestorer` returns focus to the previously focused row when focus re-enters the list.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusRestorer(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        sections.forEach { section ->
            // Spacing before every section.
            item(key = "space:${section.titleRes}:${section.items.firstOrNull()?.id}") {
                Spacer(Modifier.height(16.dp))
            }
            // A title resource of 0 marks an untitled section, which gets spacing but no header.
            if (section.titleRes != 0) {
                item(key = "header:${section.titleRes}") {
                    SettingsSectionHeader(title = stringResource(section.titleRes))
                }
            }
            // Rows are keyed by setting id, so ids must be unique across every section of the
            // list, as `LazyColumn` rejects duplicate keys.
            items(section.items.size, key = { index -> section.items[index].id }) { index ->
                SettingsPanel(
                    index = index,
                    count = section.items.size,
                ) {
                SettingsItemRow(
                    item = section.items[index],
                    scope = scope,
                    state = state,
                    actions = actions,
                    navigator = navigator,
                    customSettings = customSettings,
                    onValueChange = { choiceItemId = it },
                    onResetRequest = { resetAction = it },
                )
                }
            }
        }
    }

    // Searches all sections for the stored id; if the item is gone or is not a `ChoiceSetting`, no
    // dialog is shown even though `choiceItemId` stays set.
    val selectedChoice = choiceItemId
        ?.let { id -> sections.flatMap { it.items }.find { item -> item.id == id } as? ChoiceSetting }
    if (selectedChoice != null) {
        val options = selectedChoice.options(state).map { option ->
            if (scope == SettingsScope.GAME && option.id.isBlank()) {
                option.copy(
                    label = stringResource(
                        R.string.default_value,
                        selectedChoice.label(state, selectedChoice.globalRead(state.general)),
                    ),
                )
            } else {
                option
            }
        }
        // Game scope preselects the override; with no override it selects "" (the blank default
        // option) when inheriting general options, or else the global value.
        val selected = if (scope == SettingsScope.GLOBAL) {
            selectedChoice.globalRead(state.general)
        } else {
            selectedChoice.overrideRead(state.override)
                ?: if (state.inheritGeneralOptions) "" else selectedChoice.globalRead(state.general)
        }
        SelectionDialog(
            title = stringResource(selectedChoice.titleRes),
            options = options,
            selected = selected,
            onDismiss = { choiceItemId = null },
            onSelected = { value ->
                choiceItemId = null
                if (scope == SettingsScope.GLOBAL) {
                    // Writes are skipped silently when the matching actions object is null.
                    actions.main?.let { selectedChoice.globalWrite(it, value) }
                } else {
                    // Picking the blank option stores null, which clears the per-game override.
                    actions.game?.let { selectedChoice.overrideWrite(it, value.ifBlank { null }) }
                }
            },
            icon = settingsIcon(selectedChoice.icon),
        )
    }

    // The same dialog serves both scopes; only its texts differ. Confirming runs the stored lambda
    // before clearing it.
    resetAction?.let { reset ->
        ConfirmationDialog(
            title = stringResource(if (scope == SettingsScope.GLOBAL) R.string.reset_setting else R.string.use_general_setting),
            message = stringResource(
                if (scope == SettingsScope.GLOBAL) {
                    R.string.reset_setting_body
                } else {
                    R.string.use_general_setting_body
                },
            ),
            onDismiss = { resetAction = null },
            confirmText = stringResource(R.string.reset),
            onConfirm = {
                reset()
                resetAction = null
            },
        )
    }
}

@Composable
private fun SettingsItemRow(
    item: SettingsItem,
    scope: SettingsScope,
    state: SettingsState,
    actions: SettingsActions,
    navigator: SettingsNavigator,
    customSettings: Map<String, @Composable (SettingsState) -> Unit>,
    onValueChange: (String) -> Unit,
    onResetRequest: ((() -> Unit) -> Unit),
) {
    // A `CustomSetting` renders the composable registered under its id, and renders nothing if
    // none is registered.
    when (item) {
        is CustomSetting -> customSettings[item.id]?.invoke(state)

        is BooleanSetting -> {
            val enabled = item.enabled(state)
            // The disabled subtitle wins only when the item is disabled and defines one. Otherwise
            // the normal subtitle is used, or an empty string.
            val subtitle = when {
                !enabled && item.disabledSubtitleRes != 0 -> stringResource(item.disabledSubtitleRes)
                item.subtitleRes != 0 -> stringResource(item.subtitleRes)
                else -> ""
            }
            if (scope == SettingsScope.GLOBAL) {
                SettingsSwitchItem(
                    title = stringResource(item.titleRes),
                    subtitle = subtitle,
                    checked = item.globalRead(state.general),
                    icon = settingsIcon(item.icon),
                    enabled = enabled,
                    titleTrailing = if (item.badgeRes != 0) {
                        // Only whether `badgeRes` is non-zero matters; the shown badge always
                        // comes from `SettingsRendererSlots`.
                        SettingsRendererSlots.betaBadge
                    } else {
                        null
                    },
                    onCheckedChange = { value -> actions.main?.let { item.globalWrite(it, value) } },
                    onLongClick = { onResetRequest { actions.main?.let(item.globalReset) } },
                )
            } else {
                // In game scope the switch is tri-state: null means no override, and a long press
                // requests writing null back.
                val override = item.overrideRead(state.override)
                NullableBooleanItem(
                    title = stringResource(item.titleRes),
                    description = subtitle,
                    value = override,
                    icon = settingsIcon(item.icon),
                    enabled = enabled,
                    modified = override != null,
                    onValueChange = { value -> actions.game?.let { item.overrideWrite(it, value) } },
                    onLongClick = { onResetRequest { actions.game?.let { item.overrideWrite(it, null) } } },
                )
            }
        }

        is ChoiceSetting -> {
            val enabled = item.enabled(state)
            // Trace for game scope: with override null and `inheritGeneralOptions` true,
            // `effectiveValue` is "", so the row is not marked modified and shows the
            // default-value text. With inheritance off, it is the global value, and the row counts
            // as modified whenever that value is non-blank.
            val overrideValue = item.overrideRead(state.override)
            val effectiveValue = if (scope == SettingsScope.GLOBAL) {
                item.globalRead(state.general)
            } else {
                overrideValue ?: if (state.inheritGeneralOptions) "" else item.globalRead(state.general)
            }
            val isOverridden = scope == SettingsScope.GAME && effectiveValue.isNotBlank()
            val value = if (scope == SettingsScope.GAME && overrideValue == null && state.inheritGeneralOptions) {
                stringResource(
                    R.string.default_value,
                    item.label(state, item.globalRead(state.general)),
                )
            } else {
                item.label(state, effectiveValue)
            }
            // The options route uses the effective value, falling back to the global one when
            // blank. A null route leaves the trailing icon without a click action.
            val optionRoute = item.optionsRoute(state, effectiveValue.ifBlank { item.globalRead(state.general) })
            // A long press offers a reset except in game scope with inheritance off, where
            // `onLongClick` is null. Tapping only opens the selection dialog through
            // `choiceItemId`.
            SettingsValueItem(
                title = stringResource(item.titleRes),
                value = value,
                icon = settingsIcon(item.icon),
                enabled = enabled,
                modified = isOverridden,
                disabledText = item.disabledSubtitleRes.takeIf { it != 0 }?.let { stringResource(it) }.orEmpty(),
                onClick = { onValueChange(item.id) },
                onLongClick = if (scope == SettingsScope.GAME && !state.inheritGeneralOptions) null else {
                    { onResetRequest { if (scope == SettingsScope.GLOBAL) actions.main?.let(item.globalReset) else actions.game?.let { item.overrideWrite(it, null) } } }
                },
                onIconClick = optionRoute?.let { route -> { navigator.open(route) } },
                trailingIcon = item.optionsIcon ?: Icons.Outlined.Settings,
                trailingIconContentDescription = stringResource(R.string.cd_option_settings, stringResource(item.titleRes)),
            )
        }

        is SliderSetting -> {
            val enabled = item.enabled(state)
            val overrideValue = item.overrideRead(state.override)
            // Unlike choices, a slider counts as overridden only when an override value exists,
            // and without one it always shows the global value, whatever `inheritGeneralOptions`
            // says.
            val isOverridden = scope == SettingsScope.GAME && overrideValue != null
            val effectiveValue = if (scope == SettingsScope.GLOBAL) {
                item.globalRead(state.general)
            } else {
                overrideValue ?: item.globalRead(state.general)
            }
            // Every slider change writes straight through the actions. The reset button exists
            // only for an overridden per-game value and clears it without confirmation.
            SettingsSliderItem(
                title = stringResource(item.titleRes),
                value = effectiveValue,
                valueText = item.format(effectiveValue).let { formatted ->
                    if (scope == SettingsScope.GAME && !isOverridden) {
                        stringResource(R.string.default_value, formatted)
                    } else {
                        formatted
                    }
                },
                valueRange = item.range,
                steps = item.steps,
                icon = settingsIcon(item.icon),
                enabled = enabled,
                modified = isOverridden,
                disabledText = item.disabledSubtitleRes.takeIf { it != 0 }?.let { stringResource(it) }.orEmpty(),
                onValueChange = { value ->
                    if (scope == SettingsScope.GLOBAL) actions.main?.let { item.globalWrite(it, value) } else actions.game?.let { item.overrideWrite(it, value) }
                },
                onResetClick = if (isOverridden) {
                    { actions.game?.let { item.overrideWrite(it, null) } }
                } else {
                    null
                },
            )
        }

        is NavigationSetting -> {
            // A blank value falls back to the subtitle text, or to an empty string when there is
            // none. Clicks go to the item's own handler with the actions and navigator.
            val value = item.value(state)
            SettingsValueItem(
                title = stringResource(item.titleRes),
                value = value.ifBlank { if (item.subtitleRes != 0) stringResource(item.subtitleRes) else "" },
                icon = settingsIcon(item.icon),
                enabled = item.enabled(state),
                onClick = { item.onClick(actions, navigator) },
            )
        }
    }
}
