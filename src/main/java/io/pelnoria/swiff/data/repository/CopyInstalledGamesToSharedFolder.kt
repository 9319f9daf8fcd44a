/*
 * Returns a successful Result holding zero and does no other work.
 */
package io.pelnoria.swiff.data.repository

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.copyInstalledGamesToSharedFolderTask(): Result<Int> =
    runCatching { 0 }
