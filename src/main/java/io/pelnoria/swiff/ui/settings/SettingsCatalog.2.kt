package io.pelnoria.swiff.ui.settings

import io.pelnoria.swiff.domain.DeviceArchitecture

val settingsCategories: List<SettingsCategory> = listOf(
    SettingsCategory(
        route = "personalization",
        title = "Personalization",
        items = listOf(
            SettingsItem.Preamble(text = "Choose your language, theme and system font."),
        ),
    ),

    SettingsCategory(
        route = "general",
        title = "General",
        items = listOf(
            SettingsItem.Toggle(
                title = "Check for updates",
                subtitle = "Check GitHub for new releases on startup",
                checked = { it?.checkForUpdates != false },
                onChange = { vm, v -> vm.setCheckForUpdates(v) },
                reset = { vm -> vm.setCheckForUpdates(true) },
            ),

            SettingsItem.Toggle(
                title = "Game of the Day",
                subtitle = "Show a suggested game on the home screen",
                checked = { it?.showGameOfTheDay != false },
                onChange = { vm, v -> vm.setShowGameOfTheDay(v) },
                reset = { vm -> vm.setShowGameOfTheDay(true) },
            ),

            SettingsItem.Toggle(
                title = "Dynamic color",
                subtitle = "Use colors from your device wallpaper (Android 12+)",
                checked = { it?.dynamicColor == true },
                onChange = { vm, v -> vm.setDynamicColor(v) },
                reset = { vm -> vm.setDynamicColor(false) },
            ),

            SettingsItem.Toggle(
                title = "Pure black theme",
                subtitle = "Use true black backgrounds (OLED friendly)",
                enabled = { !(it.general?.dynamicColor == true) },
                checked = { it?.pureBlack == true },
                onChange = { vm, v -> vm.setPureBlack(v) },
                reset = { vm -> vm.setPureBlack(false) },
            ),

            SettingsItem.Toggle(
                title = "Use system font",
                subtitle = "Use the device's default font and dynamic font scaling",
                checked = { it?.useSystemFont == true },
                onChange = { vm, v -> vm.setUseSystemFont(v) },
                reset = { vm -> vm.setUseSystemFont(false) },
            ),

            SettingsItem.ChoiceDropDown(
                title = "Games View Layout",
                subtitle = "How games are displayed in the library grid",
                options = { gamesLayoutOptions() },
                selectedValue = { it?.gamesLayout ?: "card" },
                onSelect = { vm, v -> vm.setGamesLayout(v) },
                reset = { vm -> vm.setGamesLayout("card") },
                valueLabel = { _, v -> gamesLayoutLabel(v) },
            ),

            SettingsItem.Toggle(
                title = "Save My Likes on library",
                subtitle = "Automatically add games you like to your library",
                checked = { it?.saveMyLikesOnLibrary != false },
                onChange = { vm, v -> vm.setSaveMyLikesOnLibrary(v) },
                reset = { vm -> vm.setSaveMyLikesOnLibrary(true) },
            ),

            SettingsItem.Toggle(
                title = "System auto update of databases",
                subtitle = "Let the app update its own databases",
                visible = { it.general?.databaseReady == true },
                checked = { it?.autoUpdateDatabases == true },
                onChange = { vm, v -> vm.setAutoUpdateDatabases(v) },
                reset = { vm -> vm.setAutoUpdateDatabases(false) },
            ),

            SettingsItem.Toggle(
                title = "Notify about database updates",
                subtitle = "Show a notification when database updates are available",
                visible = { it.general?.databaseReady == true && !it.isAndroidTv },
                enabled = { !(it.general?.autoUpdateDatabases == true) },
                checked = { it?.notifyDatabaseUpdates != false },
                onChange = { vm, v -> vm.setNotifyDatabaseUpdates(v) },
                reset = { vm -> vm.setNotifyDatabaseUpdates(true) },
            ),

            SettingsItem.Nav(
                title = "Data Management",
                subtitle = "Browse and manage downloaded databases",
                onClick = { _, navigator -> navigator.open("dataManagement") },
            ),
        ),
    ),

    SettingsCategory(
        route = "dataManagement",
        title = "Data Management",
        preload = { vm -> vm.loadDatabaseInfo() },
        items = listOf(
            SettingsItem.Action(
                title = "Update all databases",
                subtitle = "Download all available updates in background",
                enabled = { !it.isAndroidTv },
                onClick = { vm, ctx -> vm.updateAllDatabases(ctx) },
            ),

            SettingsItem.Action(
                title = "Refresh database list",
                subtitle = "Scan storage for downloaded databases",
                onClick = { vm, _ -> vm.refreshDatabaseList() },
            ),

            SettingsItem.Action(
                title = "Download / import databases",
                subtitle = "Search online or import a local JSON file",
                visible = { !it.isAndroidTv },
                onClick = { vm, _ -> vm.onlineUpdateResults = null; vm.showAddDatabase() },
            ),
        ),
    ),

    SettingsCategory(
        route = "contentFilters",
        title = "Content & Filters",
        items = listOf(
            SettingsItem.Preamble(text = "How ScummVM declares support; hide adult titles or temporarily queued games and curate the home screen."),

            SettingsItem.Header(text = "Filters"),

            SettingsItem.Toggle(
                title = "Hide NSFW content",
                subtitle = "Blur covers and suppress flagged games (restart to apply)",
                checked = { it?.hideNsfwContent == true },
                onChange = { vm, v -> vm.setHideNsfwContent(v) },
                reset = { vm -> vm.setHideNsfwContent(true) },
            ),

            SettingsItem.Toggle(
                title = "Hide temporary playlist games",
                subtitle = "Omit non-downloaded games assigned to a playlist while they stay queued",
                checked = { it?.hidePlaylistGamesFromLibrary == true },
                onChange = { vm, v -> vm.setHidePlaylistGamesFromLibrary(v) },
                reset = { vm -> vm.setHidePlaylistGamesFromLibrary(true) },
            ),

            SettingsItem.Nav(
                title = "Home Screen Categories",
                subtitle = "Choose which recommendation sections to show and their template (filtered to your language)",
                onClick = { _, navigator -> navigator.open("homeCategories") },
            ),
        ),
    ),

    SettingsCategory(
        route = "playback",
        title = "Playback Features",
        items = listOf(
            SettingsItem.Header(text = "Playback Features"),

            SettingsItem.Preamble(text = "Network access, post-game screen and reminders (Reset DRM lives in Emulation Runtimes)."),

            // Runtime sections: shown globally, or in a game's overrides only for its runtime
            SettingsItem.Header(
                text = "Runtime",
                visible = { !it.fixedRuntime && !it.isHtml5 && !it.isWeb && !it.isShockwave },
            ),

            SettingsItem.Header(
                text = "HTML5 and web",
                visible = { it.override == null || it.isHtml5 || it.isWeb },
            ),

            SettingsItem.Header(
                text = "Shockwave",
                visible = { it.isShockwave || it.override == null },
            ),

            SettingsItem.Header(
                text = "Scratch",
                visible = { it.isScratch || it.override == null },
            ),

            SettingsItem.Header(
                text = "Unity",
                visible = { it.isUnity || it.override == null },
            ),

            SettingsItem.Header(
                text = "J2ME",
                visible = { it.isJ2me },
            ),

            SettingsItem.Header(
                text = "Wine",
                visible = { DeviceArchitecture.supportsWine },
            ),

            SettingsItem.Header(
                text = "Wine folders",
                visible = { DeviceArchitecture.supportsWine && it.hasFolderPicker },
            ),

            SettingsItem.Toggle(
                title = "Quick panel pauses content",
                checked = { it?.quickPanelPausesContent != false },
                onChange = { vm, v -> vm.setQuickPanelPausesContent(v) },
                reset = { vm -> vm.setQuickPanelPausesContent(true) },
                overrideChecked = { it?.quickPanelPausesContent },
                onOverrideChange = { vm, v -> vm.setQuickPanelPausesContent(v) },
            ),

            SettingsItem.Toggle(
                title = "Confirm exit",
                checked = { it?.confirmExit != false },
                onChange = { vm, v -> vm.setConfirmExit(v) },
                reset = { vm -> vm.setConfirmExit(true) },
                overrideChecked = { it?.confirmExit },
                onOverrideChange = { vm, v -> vm.setConfirmExit(v) },
            ),

            SettingsItem.Toggle(
                title = "Block ads",
                checked = { it?.blockAds != false },
                onChange = { vm, v -> vm.setBlockAds(v) },
                reset = { vm -> vm.setBlockAds(true) },
                overrideChecked = { it?.blockAds },
                onOverrideChange = { vm, v -> vm.setBlockAds(v) },
            ),

            SettingsItem.Toggle(
                title = "Only show game content",
                checked = { it?.onlyShowGameContent == true },
                onChange = { vm, v -> vm.setOnlyShowGameContent(v) },
                reset = { vm -> vm.setOnlyShowGameContent(false) },
                overrideChecked = { it?.onlyShowGameContent },
                onOverrideChange = { vm, v -> vm.setOnlyShowGameContent(v) },
            ),

            SettingsItem.Toggle(
                title = "Allow network connections",
                checked = { it?.allowNetworkConnections == true },
                onChange = { vm, v -> vm.setAllowNetworkConnections(v) },
                reset = { vm -> vm.setAllowNetworkConnections(false) },
                overrideChecked = { it?.allowNetworkConnections },
                onOverrideChange = { vm, v -> vm.setAllowNetworkConnections(v) },
            ),

            SettingsItem.Toggle(
                title = "Block URL redirections",
                enabled = { !it.networkAllowed },
                checked = { it?.blockUrlRedirections == true },
                onChange = { vm, v -> vm.setBlockUrlRedirections(v) },
                reset = { vm -> vm.setBlockUrlRedirections(true) },
                overrideChecked = { it?.blockUrlRedirections },
                onOverrideChange = { vm, v -> vm.setBlockUrlRedirections(v) },
            ),
        ),
    ),

    SettingsCategory(
        route = "descriptions",
        title = "Game Descriptions",
        items = listOf(
            SettingsItem.Preamble(text = "Translate game descriptions and show community or weekly-charts metadata."),
        ),
    ),

    SettingsCategory(
        route = "controls",
        title = "Controls & Joystick",
        items = listOf(
            SettingsItem.Preamble(text = "Joystick input, controller layout, touch controls, presets, JSmacros, and cloud sync."),
        ),
    ),

    SettingsCategory(
        route = "cloudSync",
        title = "Cloud Save Sync",
        items = listOf(
            SettingsItem.Preamble(text = "Sync saves with a Rally easy-access server (e.g. via Tailscale)."),
        ),
    ),

    SettingsCategory(
        route = "folders",
        title = "Folders",
        items = listOf(
            SettingsItem.Preamble(text = "Where games come from, where downloads are saved, and how user data and backups are backed up."),

            SettingsItem.Header(text = "Games folder", visible = { it.hasFolderPicker }),

            SettingsItem.Header(text = "Downloads folder", visible = { it.hasFolderPicker }),

            SettingsItem.Header(text = "Backups folder", visible = { it.hasFolderPicker }),
        ),
    ),
)

// Reached by route only; not listed among the main categories.
private val dualScreenSettingsCategory: SettingsCategory = SettingsCategory(
    route = "dualScreen",
    title = "Dual Screen",
    visible = { it.hasSecondaryDisplay },
    items = emptyList(),
)

/**
 * Gets the category for a route.
 */
fun settingsCategory(route: String): SettingsCategory =
        (settingsCategories + playerSettingsCategories + dualScreenSettingsCategory).first { it.route == route }
