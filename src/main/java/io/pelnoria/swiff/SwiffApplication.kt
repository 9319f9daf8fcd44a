package io.pelnoria.swiff

import android.app.Application
import coil.Coil
import coil.ImageLoader
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.logging.AppLogSession
import io.pelnoria.swiff.data.remote.KahvibreakImageFetcher
import io.pelnoria.swiff.data.runtime.PhpCgiEngine
import io.pelnoria.swiff.data.runtime.PhpRuntime
import io.pelnoria.swiff.data.runtime.SharedHtdocs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The application: builds the one [AppContainer] for the process, and wires the process-wide
 * runtime pieces that nothing else sets up.
 */
class SwiffApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // The runtime server reads these, so they are set before any game can be prepared.
        SharedHtdocs.install(this)
        PhpRuntime.engine = PhpCgiEngine(this)
        container = AppContainer(this)
        // The app's Coil loader also reads J2ME artwork (kahvibreak:// images) from the archive.
        Coil.setImageLoader(
            ImageLoader.Builder(this).components { add(KahvibreakImageFetcher.Factory(container.kahvibreakArchive)) }.build(),
        )
        // The log session runs once per process, into the folder picked in the developer options.
        container.applicationScope.launch {
            val settings = container.settingsRepository.settings.first()
            if (settings.developerSettings) {
                AppLogSession.start(this@SwiffApplication, settings.logsFolderUri, settings.logLevel)
            }
        }
    }
}
