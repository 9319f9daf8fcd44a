/*
 * Refreshes the data-pack screen state for one managed item's game after the packs have changed.
 * It reloads that game's installed packs, the extra-pack counts and the stored sizes from the view
 * model, and writes each result into its Compose state in turn.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.ui.state.InstalledDataPack
import io.pelnoria.swiff.ui.state.MainViewModel

internal suspend fun loadDataPackState(
    model: MainViewModel,
    item: ManagedDataItem,
    dataPacks: MutableState<List<InstalledDataPack>>,
    dataPackExtras: MutableState<Map<String, Int>>,
    custom: State<List<CustomGameEntity>>,
    dataSizes: MutableState<Map<String, Long>>,
    dataPacksItem: MutableState<ManagedDataItem?>,
) {
    // Fetched once and kept in a local, because both the list state and the closing check below
    // read it.
    val packs = model.installedDataPacks(item.game.id)
    dataPacks.value = packs
    dataPackExtras.value = model.extraDataPackCounts()
    // Sizes are computed from the custom games list as it stands at this moment, not from a later
    // value.
    dataSizes.value = model.managedDataSizes(custom.value)
    // Close the data pack view once no extra packs are left
    if (packs.size <= 1) dataPacksItem.value = null
}
