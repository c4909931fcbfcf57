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

/**
 * A music app's media session, made visible to the app's notification listener through
 * Robolectric's MediaSessionManager; its controller carries the song and the playback state.
 */
fun playingSession(title: String, artist: String, positionMs: Long, playing: Boolean = true, durationMs: Long = 200_000): android.media.session.MediaController {
    val controller = android.media.session.MediaSession(appContext, "test-player").controller
    org.robolectric.Shadows.shadowOf(controller).setMetadata(android.media.MediaMetadata.Builder()
        .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, title)
        .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, artist)
        .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, durationMs)
        .build())
    setPlayback(controller, positionMs, playing)
    val manager = appContext.getSystemService(Context.MEDIA_SESSION_SERVICE) as android.media.session.MediaSessionManager
    org.robolectric.Shadows.shadowOf(manager).clearControllers()
    org.robolectric.Shadows.shadowOf(manager).addController(controller)
    return controller
}

/** Playback at a fixed position, told to the controller's callbacks; speed 0 keeps it from moving with the clock. */
fun setPlayback(controller: android.media.session.MediaController, positionMs: Long, playing: Boolean) {
    val state = if (playing) android.media.session.PlaybackState.STATE_PLAYING else android.media.session.PlaybackState.STATE_PAUSED
    val playback = android.media.session.PlaybackState.Builder().setState(state, positionMs, 0f).build()
    org.robolectric.Shadows.shadowOf(controller).setPlaybackState(playback)
    org.robolectric.Shadows.shadowOf(controller).executeOnPlaybackStateChanged(playback)
}

/** Runs the main looper's clock forward, as time passes on a phone. */
fun advance(ms: Long) {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
}

/** The services and activities the app has started since the last call, newest last. */
fun startedServices(): List<android.content.Intent> =
    generateSequence { org.robolectric.Shadows.shadowOf(appContext as android.app.Application).nextStartedService }.toList()

fun startedActivities(): List<android.content.Intent> =
    generateSequence { org.robolectric.Shadows.shadowOf(appContext as android.app.Application).nextStartedActivity }.toList()

/** Waits, running the main looper, until the condition holds (10 s at most). */
fun eventually(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
        Thread.sleep(20)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
