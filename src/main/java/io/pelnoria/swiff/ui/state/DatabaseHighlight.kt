/*
 * True when a sync is needed and the refresh wasn't dismissed; null settings count as not
 * dismissed.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.AppSettings

fun databaseHighlight(needsSync: Boolean, appSettings: AppSettings?): Boolean {
        return needsSync && appSettings?.databaseRefreshDismissed != true
    }
