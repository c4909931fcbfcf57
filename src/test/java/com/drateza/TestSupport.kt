package com.drateza

import androidx.test.core.app.ApplicationProvider
import android.content.Context

/** Robolectric keeps one class loader for a run: the app's singletons are cleared between tests. */
fun resetSingletons() {
    listOf(
        "com.drateza.app.data.PreferencesManager" to "instance",
        "com.drateza.common.local.LyricsDatabase" to "INSTANCE",
        "com.drateza.common.repository.LyricsRepository" to "INSTANCE",
        "com.drateza.common.util.UsageTracker" to "instance",
        "com.drateza.app.translation.TranslationManager" to "instance",
    ).forEach { (name, field) ->
        runCatching { Class.forName(name).getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

private var stubServer: com.drateza.stubs.LyricsStubServer? = null

/** The stub lyrics server on the port that drateza.api.base names (pom.xml), once a run. */
fun startStubServer() {
    if (stubServer == null) {
        val port = java.net.URI(System.getProperty("drateza.api.base")).port
        stubServer = com.drateza.stubs.LyricsStubServer(java.io.File("stubs/lyrics-data")).start(port)
    }
}

/**
 * Runs a suspending call off the main thread while idling the main looper, where the Tasks of the
 * Play services and ML Kit stand-ins call their listeners.
 */
fun <T> idlingMain(block: suspend () -> T): T {
    val result = java.util.concurrent.CompletableFuture<T>()
    Thread { runCatching { kotlinx.coroutines.runBlocking { block() } }.fold(result::complete, result::completeExceptionally) }.start()
    while (!result.isDone) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return result.get()
}
