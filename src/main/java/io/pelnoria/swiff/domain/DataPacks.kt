package io.pelnoria.swiff.domain

import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.time.OffsetDateTime

/**
 * Orders by dateAdded compared as text, newest first; the higher id breaks ties between equal
 * dates.
 */
private val dateDescending = Comparator<GameDataEntity> { first, second -> second.dateAdded.compareTo(first.dateAdded) }
private val newestFirst = dateDescending.thenByDescending { it.id }

fun dataPackLabel(entity: GameDataEntity): String {
    // Keeps only the text before 'T'; when that is blank, the id labels the pack instead.
    val date = entity.dateAdded.substringBefore('T').takeIf { it.isNotBlank() }
    return date ?: entity.id.toString()
}

fun dataPackFileName(gameId: String, dateAdded: String): String? {
    // An unparseable timestamp gives null rather than a name. Epoch millis make the name
    // independent of offset, so one instant always maps to one file name.
    val instant = runCatching { OffsetDateTime.parse(dateAdded).toInstant() }.getOrNull() ?: return null
    return "$gameId-${instant.toEpochMilli()}.zip"
}

fun dataPackOptions(
    packs: List<GameDataEntity>,
    installedDataIds: Set<Int>,
): List<DataPackOption> = packs
    .sortedWith(newestFirst)
    .map { pack ->
        DataPackOption(
            id = pack.id,
            label = dataPackLabel(pack),
            size = pack.size,
            installed = pack.id in installedDataIds,
        )
    }

// Installed packs take precedence when there are any. Among the candidates the
// saved default wins if present, otherwise the newest one.
fun defaultGameDataId(
    savedDefaultId: Int?,
    packs: List<GameDataEntity>,
    installedDataIds: Set<Int>,
): Int? {
    val installed = packs.filter { it.id in installedDataIds }
    val candidates = installed.ifEmpty { packs }
    // The saved default counts only if it is among the candidates, so an uninstalled default loses
    // to any installed pack.
    if (savedDefaultId != null) candidates.firstOrNull { it.id == savedDefaultId }?.let { return it.id }
    return candidates.sortedWith(newestFirst).firstOrNull()?.id
}

// The data-pack snapshot the game page represents: the installed one if it still
// exists, else the saved default, else the newest pack.
fun baseGameDataId(
    installedDataId: Int?,
    savedDefaultId: Int?,
    packs: List<GameDataEntity>,
): Int? {
    // The installed id is tried before the saved default, and either counts only while a pack with
    // that id still exists.
    val installed = listOfNotNull(installedDataId, savedDefaultId).firstOrNull { id -> packs.isNotEmpty() && packs.any { it.id == id } }
    return installed ?: packs.sortedWith(newestFirst).firstOrNull()?.id
}

// The selected snapshot if it still exists, else the per-game default.
fun selectedGameDataId(
    savedSelectedId: Int?,
    savedDefaultId: Int?,
    packs: List<GameDataEntity>,
    installedDataIds: Set<Int>,
): Int? {
    // A selection whose pack has since been removed falls through to the default rule.
    savedSelectedId?.let { id -> packs.firstOrNull { it.id == id }?.let { return it.id } }
    return defaultGameDataId(savedDefaultId, packs, installedDataIds)
}

fun applyGameData(game: GameEntity, gameData: GameDataEntity?): GameEntity {
    // A missing or blank pack command leaves the game untouched.
    val dataCommand = gameData?.launchCommand?.takeIf { it.isNotBlank() } ?: return game
    // A game with a command whose activeDataId is already this pack keeps its own command and
    // path.
    val objectAlreadyPatched = game.launchCommand.isNotBlank() && gameData.id == game.activeDataId
    if (objectAlreadyPatched) return game
    return game.copy(launchCommand = dataCommand, applicationPath = gameData.applicationPath)
}
