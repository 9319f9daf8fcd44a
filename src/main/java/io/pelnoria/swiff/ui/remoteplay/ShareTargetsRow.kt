/*
 * Shows a horizontal row with one tile for each activity that handles a plain-text ACTION_SEND.
 * The list is queried once per package manager, and each tile's label and icon are loaded once per
 * target. Tapping a tile sends the message as an explicit intent to that exact activity and then
 * calls onGone, whether or not the launch worked.
 */
package io.pelnoria.swiff.ui.remoteplay

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import io.pelnoria.swiff.ui.components.focusHighlight

/**
 * The apps that take plain text, one tile each. Picking one sends [message] straight to that app
 * and then calls [onGone], which closes the share dialog.
 */
@Composable
internal fun ShareTargetsRow(message: String, onGone: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val packageManager = context.packageManager
    // Flags of 0 pass no extra match filters.
    val targets = remember(packageManager) {
        packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("text/plain"), 0)
    }
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Package plus activity name gives each tile a key that stays stable even if one app has
        // several share targets.
        items(targets, key = { it.activityInfo.packageName + "/" + it.activityInfo.name }) { target ->
            val label = remember(target) { target.loadLabel(packageManager).toString() }
            // The drawable is turned into a bitmap for Image, and the result is remembered so it
            // is not converted again on every recomposition.
            val icon = remember(target) { target.loadIcon(packageManager).toBitmap().asImageBitmap() }
            Column(
                modifier = Modifier
                    .width(72.dp)
                    .focusHighlight()
                    .clickable {
                        // setClassName aims the intent at the tapped activity, so no chooser
                        // appears. NEW_TASK is needed because context might not be an Activity.
                        val send = Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, message)
                            .setClassName(target.activityInfo.packageName, target.activityInfo.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // If the launch throws, for example because the app has been removed since
                        // the query, the error is swallowed.
                        runCatching { context.startActivity(send) }
                        // The dialog closes even after a failed launch.
                        onGone()
                    }
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label text below names the app, so the icon has no content description.
                Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
                Text(
                    label,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
