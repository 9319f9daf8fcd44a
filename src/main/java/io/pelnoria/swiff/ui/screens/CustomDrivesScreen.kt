/*
 * Lists the folders mapped as extra Wine drives and adds new ones through the system folder
 * picker. The lowest free letter is worked out on each composition from the stored drives. A
 * picked folder gets that letter, a persistable read and write grant and a display name taken from
 * its tree id, and then goes to the model. A drive is removed from its row's trailing icon.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Intent
import android.provider.DocumentsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.CustomDrive
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsScaffold
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.state.MainViewModel

// C: is the Wine prefix, S: the game saves and Z: the root; the others can hold user folders.
private val customDriveLetters = ('D'..'Y').filter { it != 'S' }

/** The folders given to Wine as extra drives ("customDrives"): add one, or remove one. */
@Composable
fun CustomDrivesScreen(model: MainViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val settings by model.settings.collectAsState()
    val drives = settings?.customDrives.orEmpty()
    // This is the lowest letter in D..Y, skipping S, that no stored drive uses: with D and E taken
    // it gives F. Once all 21 letters are used it is null, which hides the add row.
    val nextLetter = customDriveLetters.firstOrNull { letter -> drives.none { it.letter == letter } }
    // A cancelled picker gives a null uri, and a null letter means every drive letter is taken; in
    // either case nothing is added.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val letter = nextLetter
        if (uri != null && letter != null) {
            // Wine copies its changes back into the folder, so the grant must outlive this run.
            runCatching {
                // A failed grant is swallowed by runCatching, and the drive is still added.
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
            }
            // Keeps the last path segment of the tree id, so "primary:Games/Flash" gives "Flash".
            // A root such as "primary:" leaves a blank name, which becomes the letter, for example
            // "F:".
            val name = runCatching { DocumentsContract.getTreeDocumentId(uri).substringAfterLast(':').substringAfterLast('/') }
                .getOrNull().orEmpty().ifBlank { "$letter:" }
            model.addCustomDrive(CustomDrive(letter, name, uri.toString()))
        }
    }
    SettingsScaffold(stringResource(R.string.custom_drives), onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Keyed by letter, which stays unique because new drives only take unused letters.
            items(drives.size, key = { drives[it].letter }) { index ->
                val drive = drives[index]
                SettingsPanel(index, drives.size) {
                    // Tapping the row does nothing; only the trailing delete icon acts, removing
                    // the drive by its letter.
                    SettingsValueItem(
                        title = "${drive.letter}: ${drive.name}",
                        value = drive.uri,
                        icon = { Icon(Icons.Outlined.Folder, null) },
                        onClick = {},
                        onIconClick = { model.removeCustomDrive(drive.letter) },
                        trailingIcon = Icons.Outlined.Delete,
                        trailingIconContentDescription = stringResource(R.string.delete),
                    )
                }
            }
            if (nextLetter != null) {
                item(key = "add") {
                    SettingsPanel(0, 1) {
                        // Opens the picker with no initial folder.
                        SettingsNavItem(
                            title = stringResource(R.string.add),
                            icon = { Icon(Icons.Outlined.Add, null) },
                            onClick = { folderPicker.launch(null) },
                        )
                    }
                }
            }
        }
    }
}
