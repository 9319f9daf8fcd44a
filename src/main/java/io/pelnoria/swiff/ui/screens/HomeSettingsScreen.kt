package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.VolunteerActivism
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_HOME
import io.pelnoria.swiff.ui.settings.SettingsNavigator
import io.pelnoria.swiff.ui.settings.SettingsSwitchItem
import io.pelnoria.swiff.ui.state.MainViewModel

/** Route the categories row opens; this page shows it as a dialog instead of navigating. */
private const val HOME_CATEGORIES = "homeCategories"

/** The general settings page ("settingsHome"), with the home categories editor. */
@Composable
fun HomeSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    var editCategories by remember { mutableStateOf(false) }
    val onDownloadNotifications = remember(model) { DownloadNotificationsSetter(model) }
    GlobalSettingsPage(
        categoryId = SETTINGS_HOME,
        model = model,
        onBack = onBack,
        navigator = SettingsNavigator { route -> if (route == HOME_CATEGORIES) editCategories = true },
        customSettings = mapOf(
            "downloadNotifications" to { state ->
                SettingsSwitchItem(
                    title = stringResource(R.string.download_notifications),
                    subtitle = stringResource(R.string.download_notifications_body),
                    checked = state.general?.downloadNotifications ?: true,
                    icon = { Icon(Icons.Outlined.Notifications, null) },
                    onCheckedChange = onDownloadNotifications,
                )
            },
            "askForTipOnStartup" to { state ->
                SettingsSwitchItem(
                    title = stringResource(R.string.ask_for_tip_on_startup),
                    subtitle = stringResource(R.string.ask_for_tip_on_startup_body),
                    checked = state.general?.askForTipOnStartup ?: true,
                    icon = { Icon(Icons.Outlined.VolunteerActivism, null) },
                    onCheckedChange = { model.setAskForTipOnStartup(it) },
                )
            },
        ),
    )
    if (editCategories) {
        HomeCategoriesDialog(model, onDismiss = { editCategories = false })
    }
}

/**
 * Reorders and hides the home screen rows: the built-in rows first, then the playlist shelves,
 * in the saved order. The result is saved when the dialog closes.
 */
@Composable
private fun HomeCategoriesDialog(model: MainViewModel, onDismiss: () -> Unit) {
    val settings by model.settings.collectAsState()
    val shelves by model.homePlaylistShelves.collectAsState()
    val friendActivity by model.discordFriendActivity.collectAsState()
    val available = buildList {
        add("recent" to stringResource(R.string.recently_played))
        add("random" to stringResource(R.string.random_picks))
        if (friendActivity.isNotEmpty()) add("remotePlay" to stringResource(R.string.remote_play_title))
        shelves.forEach { add(it.id to it.title) }
    }
    val ids = available.map { it.first }
    // The same rule as the home screen: saved ids that still exist first, then the rest in their
    // default order.
    // Rows that are unavailable for now keep their places in the working order.
    val order = remember { mutableStateListOf<String>() }
    val working = remember { settings?.homeCategoryOrder.orEmpty().toMutableList() }
    remember(ids) {
        val saved = mergeOrder(order.toList(), working)
        working.clear()
        working.addAll(saved)
        order.clear()
        order.addAll((saved.filter { it in ids } + ids.filter { it !in saved }).distinct())
    }
    val hidden = remember { mutableStateListOf<String>().apply { addAll(settings?.hiddenHomeCategories.orEmpty()) } }
    val close = {
        model.setHomeCategories(mergeOrder(order.toList(), working), hidden.toSet())
        onDismiss()
    }
    AppDialog(
        title = stringResource(R.string.categories),
        onDismiss = close,
        description = stringResource(R.string.categories_body),
    ) {
        val content = HomeCategoryItemContent(order, order, hidden, available)
        LazyColumn(
            modifier = Modifier.heightIn(max = 480.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(
                count = order.size,
                key = HomeCategoryKey({ _, item -> item ?: "" }, order),
                contentType = HomeCategoryType(order),
            ) { index -> content(this, index) }
        }
    }
}

/** The shown order, with the ids of [full] that it lacks put back at their former indexes. */
private fun mergeOrder(shown: List<String>, full: List<String>): List<String> {
    val result = shown.toMutableList()
    full.forEachIndexed { i, id -> if (id !in result) result.add(minOf(i, result.size), id) }
    return result
}
