package io.pelnoria.swiff.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import io.pelnoria.swiff.SwiffApplication
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * The AppContainer as SwiffApplication builds it under the real manifest, once the one-time
 * startup work it launched (settings seeding, playlist sync, cleanup) has finished, so a test's
 * own writes don't race it.
 */
fun startedContainer(): AppContainer {
    val container = (ApplicationProvider.getApplicationContext<Application>() as SwiffApplication).container
    runBlocking {
        withTimeout(60_000) { container.applicationScope.coroutineContext.job.children.toList().forEach { it.join() } }
    }
    return container
}
