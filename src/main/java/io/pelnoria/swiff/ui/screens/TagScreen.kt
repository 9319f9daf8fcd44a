package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.ui.state.MainViewModel

/** The overlay's "tag/{tag}" route: every game with [tag]; a game opens its details. */
@Composable
fun TagScreen(
    model: MainViewModel,
    tag: String,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    TagGamesScreen(
        model = model,
        tag = tag,
        onBack = onBack,
        onGameClick = { id -> onNavigate("details/$id") },
    )
}

/**
 * The overlay's "filter/{field}/{value}" route: the games sharing one catalog field value
 * (developer, publisher, series or play mode).
 */
@Composable
fun FilterScreen(
    model: MainViewModel,
    field: String,
    value: String,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val fieldLabel = when (field) {
        "series" -> stringResource(R.string.series)
        "developer" -> stringResource(R.string.developer)
        "publisher" -> stringResource(R.string.publisher)
        "playMode" -> stringResource(R.string.play_mode)
        else -> ""
    }
    // An unknown field has no label, so the title is the bare value.
    val title = if (fieldLabel.isBlank()) value else "$fieldLabel: $value"
    FilteredGamesScreen(
        model = model,
        key = "$field:$value",
        title = title,
        onBack = onBack,
        onGameClick = { id -> onNavigate("details/$id") },
        loadGames = { gamesWithField(model, field, value) },
    )
}

/** The catalog games whose [field] is [value]; an unknown field matches nothing. */
private suspend fun gamesWithField(model: MainViewModel, field: String, value: String): List<GameEntity> =
    when (field) {
        "developer" -> model.gamesByDeveloper(value)
        "publisher" -> model.gamesByPublisher(value)
        "series" -> model.gamesBySeries(value)
        "playMode" -> model.gamesByPlayMode(value)
        else -> emptyList()
    }
