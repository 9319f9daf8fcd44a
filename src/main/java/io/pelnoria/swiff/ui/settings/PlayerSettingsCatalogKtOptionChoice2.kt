package io.pelnoria.swiff.ui.settings

// Default for an option choice: no text for any state and option.
internal val optionChoiceDefault: (SettingsState, String) -> Nothing? = { _, _ -> null }
