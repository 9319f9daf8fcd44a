/*
 * Reads the licence files in the app's assets into LicenseInfo values and lists them, one row per
 * component. Choosing a row stores that licence in a state, which opens a scrollable dialog with
 * its text. Dismissing the dialog puts the noLicense sentinel back. If the folder can't be listed
 * the list is empty, and a file that can't be read is left out.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsScaffold

/** Folder of the licence texts in the app's assets. */
private const val LICENSES_ASSET_DIR = "licenses"

/** No licence is open. */
private val noLicense = LicenseInfo("", "", "")

/**
 * The licences shipped in the assets' licence folder: one file per component, named after it,
 * whose first line names the licence and whose remaining lines are the licence text.
 */
internal fun loadLicenses(context: Context): List<LicenseInfo> =
    runCatching { context.assets.list(LICENSES_ASSET_DIR).orEmpty().sorted() }.getOrDefault(emptyList()).mapNotNull { file ->
        runCatching {
            // The whole file is read into memory. `use` closes the reader even when reading
            // throws, and the surrounding runCatching then drops just this file.
            val content = context.assets.open("$LICENSES_ASSET_DIR/$file").bufferedReader().use { it.readText() }
            // The name is the file name before its last dot, so "okhttp.txt" gives "okhttp". With
            // no newline, the whole content becomes the type and the text is empty, because
            // substringAfter falls back to "".
            LicenseInfo(
                name = file.substringBeforeLast('.'),
                type = content.substringBefore('\n').trim(),
                text = content.substringAfter('\n', "").trim(),
            )
        }.getOrNull()
    }

/** Opens [license]'s text; the action of a licence row ([LicenseSelectAction]). */
internal fun `LicensesScreen$lambda$6`(selectedDelegate: MutableState<LicenseInfo>, license: LicenseInfo) {
    // Writing the state makes LicensesScreen recompose, which shows the dialog for this licence.
    selectedDelegate.value = license
}

/** The licences ("licenses"): one row per component; a row opens its licence text. */
@Composable
fun LicensesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Loaded synchronously during composition, and loaded again only if the context changes.
    val licenses = remember(context) { loadLicenses(context) }
    val selected = remember { mutableStateOf(noLicense) }
    SettingsScaffold(stringResource(R.string.licenses), onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Rows are keyed by component name so each row keeps its identity.
            items(licenses.size, key = { licenses[it].name }) { index ->
                val license = licenses[index]
                SettingsPanel(index, licenses.size) {
                    SettingsNavItem(
                        title = license.name,
                        description = license.type,
                        icon = { Icon(Icons.Outlined.Description, null) },
                        onClick = remember(license) { LicenseSelectAction(license, selected) },
                    )
                }
            }
        }
    }
    val open = selected.value
    // The dialog is drawn outside the scaffold and shows for as long as the selection differs from
    // the sentinel.
    if (open != noLicense) {
        AppDialog(
            title = open.name,
            description = open.type,
            onDismiss = { selected.value = noLicense },
            scrollable = true,
        ) {
            Text(open.text, style = MaterialTheme.typography.bodySmall)
        }
    }
}
