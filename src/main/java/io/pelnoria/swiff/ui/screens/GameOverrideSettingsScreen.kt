package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.ColorPickerDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameBackgroundTypeDialog
import io.pelnoria.swiff.ui.components.SelectionDialog
import io.pelnoria.swiff.ui.components.applicationOptions
import io.pelnoria.swiff.ui.components.gameBackgroundLabel
import io.pelnoria.swiff.ui.components.normalizedApplicationId
import io.pelnoria.swiff.ui.settings.IMPORT_ADRENOTOOLS_DRIVER
import io.pelnoria.swiff.ui.settings.NullableBooleanItem
import io.pelnoria.swiff.ui.settings.SETTINGS_DISCORD
import io.pelnoria.swiff.ui.settings.SETTINGS_DUAL_SCREEN
import io.pelnoria.swiff.ui.settings.SETTINGS_INPUT
import io.pelnoria.swiff.ui.settings.SETTINGS_NEWGROUNDS
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_SCRATCH
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_UNITY
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_WEB
import io.pelnoria.swiff.ui.settings.SETTINGS_RUNTIME
import io.pelnoria.swiff.ui.settings.SETTINGS_VIDEO
import io.pelnoria.swiff.ui.settings.SettingsActions
import io.pelnoria.swiff.ui.settings.SettingsCategoryList
import io.pelnoria.swiff.ui.settings.SettingsCategoryScreen
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsNavigator
import io.pelnoria.swiff.ui.settings.SettingsScope
import io.pelnoria.swiff.ui.settings.SettingsState
import io.pelnoria.swiff.ui.settings.SettingsSwitchItem
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.settings.flashPlayerRoute
import io.pelnoria.swiff.ui.settings.orientationLabel
import io.pelnoria.swiff.ui.settings.rememberHasFolderPicker
import io.pelnoria.swiff.ui.settings.rememberHasSecondaryDisplay
import io.pelnoria.swiff.ui.settings.rememberIsAndroidTv
import io.pelnoria.swiff.ui.settings.resolutionLabel
import io.pelnoria.swiff.ui.settings.screenResolutionOptions
import io.pelnoria.swiff.ui.settings.settingsCategory
import io.pelnoria.swiff.ui.settings.shockwavePlayerRoute
import io.pelnoria.swiff.ui.settings.useGeneralOption
import io.pelnoria.swiff.ui.state.GameOverrideSettingsState
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import kotlinx.coroutines.launch

// The settings categories that also show as tabs of a game's own settings, in catalog order.
private val gameSettingsTabRoutes = listOf(
    SETTINGS_RUNTIME,
    SETTINGS_VIDEO,
    SETTINGS_INPUT,
    SETTINGS_DISCORD,
    SETTINGS_NEWGROUNDS,
)

/**
 * A game's own settings: one tab per game settings category, each rendered in the game scope,
 * where every row overrides the general setting or falls back to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameOverrideSettingsScreen(
    viewModel: GameOverrideSettingsViewModel,
    onBack: () -> Unit,
    onOnScreenLayouts: () -> Unit,
    onGamepadLayouts: () -> Unit,
    onDualScreen: () -> Unit,
    onRoute: (String) -> Unit,
) {
    val ui by viewModel.settings.collectAsState()
    val state = rememberGameSettingsState(ui)
    val actions = remember(viewModel) { SettingsActions(game = viewModel) }
    val navigator = remember(onDualScreen, onRoute) {
        object : SettingsNavigator {
            override fun open(route: String) {
                if (route == SETTINGS_DUAL_SCREEN) onDualScreen() else onRoute(route)
            }
        }
    }
    val tabs = gameSettingsTabRoutes.map { settingsCategory(it) }
        .filter { it.visible(state) && it.sectionsFor(SettingsScope.GAME, state).isNotEmpty() }
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    val tabIndex = selectedTab.coerceIn(0, (tabs.size - 1).coerceAtLeast(0))
    val title = ui.game?.title ?: ui.customGame?.title.orEmpty()
    val customSettings = gameCustomSettings(viewModel, ui, navigator, onOnScreenLayouts, onGamepadLayouts)

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = {
                        Text(
                            title.ifBlank { stringResource(R.string.cd_game_options) },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                    navigationIcon = {
                        FocusIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back)) }
                    },
                )
                if (tabs.size > 1) {
                    PrimaryScrollableTabRow(selectedTabIndex = tabIndex) {
                        tabs.forEachIndexed { index, category ->
                            Tab(
                                selected = index == tabIndex,
                                onClick = { selectedTab = index },
                                text = { Text(stringResource(category.titleRes)) },
                            )
                        }
                    }
                }
            }
        },
    ) { padding ->
        val category = tabs.getOrNull(tabIndex) ?: return@Scaffold
        SettingsCategoryList(
            category = category,
            scope = SettingsScope.GAME,
            state = state,
            actions = actions,
            navigator = navigator,
            modifier = Modifier.padding(padding).fillMaxSize(),
            customSettings = customSettings,
        )
    }
}

/** One player settings page (the category at [route]) in a game's own scope. */
@Composable
fun GamePlayerRuntimeSettingsScreen(
    viewModel: GameOverrideSettingsViewModel,
    route: String,
    onBack: () -> Unit,
    onRoute: (String) -> Unit,
) {
    val ui by viewModel.settings.collectAsState()
    val state = rememberGameSettingsState(ui)
    val actions = remember(viewModel) { SettingsActions(game = viewModel) }
    val driverPicker = rememberAdrenotoolsDriverPicker()
    val navigator = remember(onRoute, driverPicker) {
        object : SettingsNavigator {
            override fun open(route: String) = if (route == IMPORT_ADRENOTOOLS_DRIVER) driverPicker() else onRoute(route)
        }
    }
    SettingsCategoryScreen(
        categoryId = route,
        state = state,
        actions = actions,
        onBack = onBack,
        scope = SettingsScope.GAME,
        navigator = navigator,
        customSettings = mapOf(
            "flashPlayerMode" to @Composable { s: SettingsState ->
                ChoiceRow(
                    title = stringResource(R.string.runtime_type),
                    value = s.flashRuntime.displayName,
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    options = listOf(useGeneralOption()) + FlashRuntime.entries
                        .filter { it.player == s.flashRuntime.player }
                        .map { DialogOption(it.id, it.displayName) },
                    selected = ui.override?.flashRuntime.orEmpty(),
                    onSelected = { viewModel.setFlashRuntime(FlashRuntime.fromIdOrNull(it)) },
                )
            },
        ),
    )
}

/** The settings state the catalog rows read, from the game's override state and this device. */
@Composable
private fun rememberGameSettingsState(ui: GameOverrideSettingsState): SettingsState {
    val isAndroidTv = rememberIsAndroidTv()
    val hasFolderPicker = rememberHasFolderPicker()
    val hasSecondaryDisplay = rememberHasSecondaryDisplay()
    // A catalog game's platform wins over a custom game's; neither gives no platform.
    val platform: CatalogPlatform? = (ui.game?.platform ?: ui.customGame?.platform)?.let { platformOf(it) }
    return SettingsState(
        general = ui.general,
        override = ui.override,
        platform = platform,
        hasNewgrounds = ui.newgroundsPortalId.isNotBlank(),
        isAndroidTv = isAndroidTv,
        hasFolderPicker = hasFolderPicker,
        hasSecondaryDisplay = hasSecondaryDisplay,
    )
}

/** The game-scope rows the catalog leaves to the screen (CustomSetting ids). */
@Composable
private fun gameCustomSettings(
    viewModel: GameOverrideSettingsViewModel,
    ui: GameOverrideSettingsState,
    navigator: SettingsNavigator,
    onOnScreenLayouts: () -> Unit,
    onGamepadLayouts: () -> Unit,
): Map<String, @Composable (SettingsState) -> Unit> {
    val override = ui.override
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    val layoutAdded = stringResource(R.string.layout_added)
    val layoutAlreadyAdded = stringResource(R.string.layout_already_added)
    val mainLabel = stringResource(R.string.main_application)
    return mapOf(
        "flashRuntime" to @Composable { s: SettingsState ->
            ChoiceRow(
                title = stringResource(R.string.flash_runtime),
                value = s.flashRuntime.displayName,
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                options = listOf(useGeneralOption()) + FlashRuntime.entries.map { DialogOption(it.id, it.displayName) },
                selected = override?.flashRuntime.orEmpty(),
                onSelected = { viewModel.setFlashRuntime(FlashRuntime.fromIdOrNull(it)) },
                onMore = { navigator.open(flashPlayerRoute(s.flashRuntime.player)) },
            )
        },
        "webPlayer" to @Composable { s: SettingsState ->
            ChoiceRow(
                title = stringResource(R.string.web_player),
                value = s.webPlayer.displayName,
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                options = listOf(useGeneralOption()) + WebPlayer.selectable().map { DialogOption(it.id, it.displayName) },
                selected = override?.webPlayer.orEmpty(),
                onSelected = { viewModel.setWebPlayer(WebPlayer.fromIdOrNull(it)) },
                onMore = { navigator.open(SETTINGS_PLAYER_WEB) },
            )
        },
        "shockwaveRuntime" to @Composable { s: SettingsState ->
            ChoiceRow(
                title = stringResource(R.string.shockwave_runtime),
                value = s.shockwaveRuntime.displayName,
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                options = listOf(useGeneralOption()) + ShockwaveRuntime.selectable().map { DialogOption(it.id, it.displayName) },
                selected = override?.shockwaveRuntime.orEmpty(),
                onSelected = { viewModel.setShockwaveRuntime(ShockwaveRuntime.fromIdOrNull(it)) },
                onMore = { navigator.open(shockwavePlayerRoute(s.shockwaveRuntime)) },
            )
        },
        "scratchRuntime" to @Composable { _: SettingsState ->
            SettingsNavItem(
                title = stringResource(R.string.scratch_runtime),
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                onClick = { navigator.open(SETTINGS_PLAYER_SCRATCH) },
            )
        },
        "unityRuntime" to @Composable { _: SettingsState ->
            SettingsNavItem(
                title = stringResource(R.string.unity_runtime),
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                onClick = { navigator.open(SETTINGS_PLAYER_UNITY) },
            )
        },
        "fixedRuntime" to @Composable { s: SettingsState ->
            // J2ME, Unity and Scratch games have one runtime; the row names it.
            val runtime = when {
                s.isJ2me -> R.string.j2me_runtime
                s.isUnity -> R.string.unity_runtime
                else -> R.string.scratch_runtime
            }
            SettingsValueItem(
                title = stringResource(runtime),
                value = "",
                icon = { Icon(Icons.Outlined.PlayCircle, null) },
                onClick = {
                    when {
                        s.isUnity -> navigator.open(SETTINGS_PLAYER_UNITY)
                        s.isScratch -> navigator.open(SETTINGS_PLAYER_SCRATCH)
                    }
                },
            )
        },
        "application" to @Composable { _: SettingsState ->
            val options = applicationOptions(mainLabel, ui.additionalApps, false)
            val selected = normalizedApplicationId(override?.selectedAdditionalAppId, "main")
            ChoiceRow(
                title = stringResource(R.string.choose_application),
                value = options.firstOrNull { it.id == selected }?.label ?: mainLabel,
                icon = { Icon(Icons.Outlined.Apps, null) },
                options = options.map { DialogOption(it.id, it.label, enabled = it.enabled) },
                selected = selected,
                onSelected = { id -> viewModel.setSelectedAdditionalAppId(id) },
            )
        },
        "dataPack" to @Composable { _: SettingsState ->
            if (ui.gameData.size > 1) {
                val selected = override?.selectedGameDataId
                ChoiceRow(
                    title = stringResource(R.string.installed_data_packs),
                    value = ui.gameData.firstOrNull { it.id == selected }?.title ?: stringResource(R.string.automatic),
                    icon = { Icon(Icons.Outlined.Inventory2, null) },
                    options = listOf(DialogOption("", stringResource(R.string.automatic))) +
                        ui.gameData.map { DialogOption(it.id.toString(), it.title.ifBlank { it.dateAdded }) },
                    selected = selected?.toString().orEmpty(),
                    onSelected = { id -> id.toIntOrNull()?.let(viewModel::selectGameData) ?: viewModel.resetGameData() },
                )
            }
        },
        "askApplicationOnStartup" to @Composable { _: SettingsState ->
            NullableBooleanItem(
                title = stringResource(R.string.choose_application),
                description = stringResource(R.string.multiple_applications_available_body),
                value = override?.askApplicationOnStartup,
                icon = { Icon(Icons.Outlined.Apps, null) },
                onValueChange = { viewModel.setAskApplicationOnStartup(it) },
            )
        },
        "showOnRecentlyPlayed" to @Composable { _: SettingsState ->
            SettingsSwitchItem(
                title = stringResource(R.string.recently_played),
                subtitle = stringResource(R.string.recently_played_body),
                checked = override?.showOnRecentlyPlayed ?: true,
                icon = { Icon(Icons.Outlined.History, null) },
                onCheckedChange = { viewModel.setShowOnRecentlyPlayed(it) },
            )
        },
        "proxyDomain" to @Composable { _: SettingsState -> ProxyDomainRow(override?.proxyDomain.orEmpty(), viewModel::setProxyDomain) },
        "gameResolution" to @Composable { s: SettingsState ->
            ChoiceRow(
                title = stringResource(R.string.game_resolution),
                value = resolutionLabel(override?.resolution ?: s.general?.gameResolution ?: "auto"),
                icon = { Icon(Icons.Outlined.AspectRatio, null) },
                options = listOf(useGeneralOption()) + screenResolutionOptions().filter { it.id != "custom" },
                selected = override?.resolution.orEmpty(),
                onSelected = { viewModel.setResolution(it) },
            )
        },
        "allowedOrientations" to @Composable { s: SettingsState ->
            val orientations = listOf("landscape", "portrait", "both")
            ChoiceRow(
                title = stringResource(R.string.allowed_orientations),
                value = orientationLabel(override?.allowedOrientations ?: s.general?.allowedOrientations ?: "landscape"),
                icon = { Icon(Icons.Outlined.ScreenRotation, null) },
                options = listOf(useGeneralOption()) + orientations.map { DialogOption(it, orientationLabel(it)) },
                selected = override?.allowedOrientations.orEmpty(),
                onSelected = { viewModel.setAllowedOrientations(it) },
            )
        },
        "gameBackground" to @Composable { s: SettingsState ->
            GameBackgroundRow(
                value = override?.gameBackground ?: s.general?.gameBackground.orEmpty(),
                onSelect = { viewModel.setGameBackground(it) },
                onImage = { viewModel.importGameBackground(it) },
                onReset = { viewModel.setGameBackground(null) },
            )
        },
        "onScreenLayouts" to @Composable { _: SettingsState ->
            SettingsNavItem(
                title = stringResource(R.string.settings_section_on_screen),
                description = ui.layouts.firstOrNull { it.id == override?.onScreenLayoutId }?.name.orEmpty(),
                icon = { Icon(Icons.Outlined.TouchApp, null) },
                onClick = onOnScreenLayouts,
            )
        },
        "gamepadLayouts" to @Composable { _: SettingsState ->
            SettingsNavItem(
                title = stringResource(R.string.settings_section_gamepad),
                description = ui.gamepadLayouts.firstOrNull { it.id == override?.gamepadLayoutId }?.name.orEmpty(),
                icon = { Icon(Icons.Outlined.Gamepad, null) },
                onClick = onGamepadLayouts,
            )
        },
        "newgroundsOfficialLayout" to @Composable { _: SettingsState ->
            // Only a game with Newgrounds info can have an official layout to add.
            if (ui.newgroundsInfo != null) {
                SettingsNavItem(
                    title = stringResource(R.string.official_layout),
                    description = stringResource(R.string.newgrounds_official_gamepad_layout_body),
                    icon = { Icon(Icons.Outlined.Gamepad, null) },
                    onClick = {
                        viewModel.addOfficialGamepadLayout { added ->
                            scope.launch { showLayoutSnackbar(snackbarHostState, added, layoutAdded, layoutAlreadyAdded) }
                        }
                    },
                )
            }
        },
    )
}

/** A value row that opens a selection dialog; [onMore] adds a trailing button (a player page). */
@Composable
internal fun ChoiceRow(
    title: String,
    value: String,
    icon: @Composable () -> Unit,
    options: List<DialogOption>,
    selected: String,
    onSelected: (String) -> Unit,
    onMore: (() -> Unit)? = null,
) {
    var open by remember { mutableStateOf(false) }
    SettingsValueItem(
        title = title,
        value = value,
        icon = icon,
        onClick = { open = true },
        onIconClick = onMore,
        trailingIcon = Icons.Outlined.MoreVert,
    )
    if (open) {
        SelectionDialog(
            title = title,
            options = options,
            selected = selected,
            onDismiss = { open = false },
            onSelected = {
                open = false
                onSelected(it)
            },
            icon = { SettingsIconSlot(icon = icon) },
        )
    }
}

/** Game background: a solid colour or an imported image; long press uses the general setting. */
@Composable
private fun GameBackgroundRow(
    value: String,
    onSelect: (String) -> Unit,
    onImage: (android.net.Uri) -> Unit,
    onReset: () -> Unit,
) {
    var typeDialog by remember { mutableStateOf(false) }
    var colorDialog by remember { mutableStateOf(false) }
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(onImage)
    }
    SettingsValueItem(
        title = stringResource(R.string.game_background),
        value = gameBackgroundLabel(value),
        icon = { Icon(Icons.Outlined.Image, null) },
        onClick = { typeDialog = true },
        onLongClick = onReset,
    )
    if (typeDialog) {
        GameBackgroundTypeDialog(
            onDismiss = { typeDialog = false },
            onSolidClick = {
                typeDialog = false
                colorDialog = true
            },
            onImageClick = {
                typeDialog = false
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        )
    }
    if (colorDialog) {
        ColorPickerDialog(
            title = stringResource(R.string.game_background_solid),
            initialColor = GameBackgrounds.color(value),
            onDismiss = { colorDialog = false },
            onColorSelected = { color ->
                colorDialog = false
                onSelect(GameBackgrounds.encodeColor(color))
            },
        )
    }
}

/** The game's own proxy domain, typed as a URL or a domain; a blank one uses the launch's. */
@Composable
private fun ProxyDomainRow(value: String, onSave: (String) -> Unit) {
    var editing by remember { mutableStateOf<String?>(null) }
    SettingsValueItem(
        title = stringResource(R.string.custom_proxy_url_hint),
        value = value,
        icon = { Icon(Icons.Outlined.Public, null) },
        supportingText = stringResource(R.string.custom_proxy_url_body),
        onClick = { editing = value },
    )
    editing?.let { current ->
        AppDialog(
            title = stringResource(R.string.custom_proxy_url_hint),
            onDismiss = { editing = null },
            buttons = {
                DialogButton(stringResource(R.string.cancel), { editing = null })
                DialogButton(stringResource(R.string.save), {
                    onSave(current)
                    editing = null
                })
            },
        ) {
            OutlinedTextField(
                value = current,
                onValueChange = { editing = it },
                singleLine = true,
                label = GameDetailsSlots.customProxyUrlHint,
                supportingText = GameDetailsSlots.customProxyUrlBody,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
