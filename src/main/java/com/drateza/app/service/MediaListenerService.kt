/*
 * Tracks the media playing on the device by listening to active media sessions from a notification
 * listener service, and exposes the current song and a playing flag as state flows. onCreate
 * stores the instance in a static field, registers the sessions-changed listener and then reads
 * the current sessions once. Each session change unregisters every earlier controller callback and
 * registers fresh ones keyed by package name. All callbacks write into the same two flows, so
 * whichever session reports last wins. Companion functions read those flows and the first stored
 * controller through the static instance, and return null, false or 0 while no instance exists.
 */
package com.drateza.app.service

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.SystemClock
import android.service.notification.NotificationListenerService
import android.util.Log
import com.drateza.common.model.SongInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MediaListenerService : NotificationListenerService() {

    private var mediaSessionManager: MediaSessionManager? = null
    /**
     * Cancelled in onDestroy; SupervisorJob keeps one failing child from cancelling the others.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Keyed by package name, so a later session from the same package replaces the earlier entry.
     */
    private val activeControllers = mutableMapOf<String, MediaController>()

    // Callbacks registered per package, kept so they can be unregistered later
    private val controllerCallbacks = mutableMapOf<String, MediaController.Callback>()

    // One listener object, so onDestroy removes the one that was added
    private val sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener(::onActiveSessionsChanged)

    private val _currentSong = MutableStateFlow<SongInfo?>(null)
    val currentSong: StateFlow<SongInfo?> = _currentSong

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying

    companion object {
        private const val TAG = "MediaListenerService"
        
        /**
         * Volatile so callers on other threads see the instance written by onCreate and cleared by
         * onDestroy.
         */
        @Volatile
        private var instance: MediaListenerService? = null
        
        fun getInstance(): MediaListenerService? = instance
        
        fun getCurrentSong(): SongInfo? = instance?.currentSong?.value
        
        fun isPlaying(): Boolean = instance?.isPlaying?.value ?: false
        
        /**
         * Reads isPlaying and the song as two separate lookups, and returns null whenever playback
         * is not marked as playing.
         */
        fun getCurrentPlayingSong(): SongInfo? {
            return if (isPlaying()) {
                getCurrentSong()
            } else {
                null
            }
        }
        
        /**
         * Get the current playback position in milliseconds.
         */
        fun getCurrentPosition(): Long = getPlaybackPosition()

        /**
         * mutableMapOf keeps insertion order, so the first value comes from the first listed
         * controller unless a later one from the same package replaced it. While playing, the
         * position is extrapolated: position 10000, last update at elapsed time 5000, now 7000,
         * speed 1.5 gives 10000 + 3000 = 13000. Otherwise the stored position is returned as is.
         */
        fun getPlaybackPosition(): Long {
            // The first listed controller, whose song and state onActiveSessionsChanged took.
            val controller = instance?.activeControllers?.values?.firstOrNull()
            val state = controller?.playbackState ?: return 0L
            val position = state.position
            val lastUpdateTime = state.lastPositionUpdateTime
            val playbackSpeed = state.playbackSpeed
            // While playing, extrapolate from the last reported position
            return if (state.state == PlaybackState.STATE_PLAYING && playbackSpeed > 0) {
                val elapsed = SystemClock.elapsedRealtime() - lastUpdateTime
                (position + (elapsed * playbackSpeed).toLong()).coerceAtLeast(0L)
            } else {
                position
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "MediaListenerService created")
        instance = this
        setupMediaSessionManager()
    }

    private fun setupMediaSessionManager() {
        // The safe cast leaves the manager null if the service is unavailable; every later call is
        // then skipped and the session list is empty.
        mediaSessionManager = getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
        
        mediaSessionManager?.addOnActiveSessionsChangedListener(
            sessionsListener,
            ComponentName(this, MediaListenerService::class.java)
        )
        
        // Check initial sessions
        onActiveSessionsChanged(null)
    }

    /**
     * A null list means the manager is queried directly, as in the first call from setup. With no
     * sessions, both flows keep their previous values because neither handler runs.
     */
    private fun onActiveSessionsChanged(controllers: List<MediaController>?) {
        val controllerList = controllers ?: 
            mediaSessionManager?.getActiveSessions(ComponentName(this, MediaListenerService::class.java)) ?: 
            emptyList()
        
        Log.d(TAG, "Active sessions changed: ${controllerList.size} controllers")
        
        // Unregister the old callbacks, then clear old controllers
        unregisterCallbacks()
        
        // Each controller gets its own callback, stored under its package so unregisterCallbacks
        // can remove it.
        for (controller in controllerList) {
            val packageName = controller.packageName
            activeControllers[packageName] = controller
            
            // The callback does not identify its controller, so every session feeds the same
            // shared flows.
            val callback = object : MediaController.Callback() {
                override fun onMetadataChanged(metadata: MediaMetadata?) {
                    handleMetadataChange(metadata)
                }
                
                override fun onPlaybackStateChanged(state: PlaybackState?) {
                    handlePlaybackStateChange(state)
                }
            }
            controllerCallbacks[packageName] = callback
            controller.registerCallback(callback)
        }

        // Initial state from the first listed controller, the most important session
        controllerList.firstOrNull()?.let {
            // Seeds the flows, because callbacks fire only on later changes.
            handleMetadataChange(it.metadata)
            handlePlaybackStateChange(it.playbackState)
        }
    }

    private fun handleMetadataChange(metadata: MediaMetadata?) {
        if (metadata == null) {
            Log.d(TAG, "Metadata is null")
            return
        }

        // Without a title the previous song is kept. A missing artist falls back to a placeholder,
        // and a missing duration reads as 0.
        val title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE) ?: return
        val artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: "Unknown Artist"
        val album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM)
        val duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION)

        val songInfo = SongInfo(
            title = title,
            artist = artist,
            album = album,
            duration = duration
        )

        Log.d(TAG, "Song changed: ${songInfo.title} by ${songInfo.artist}")
        _currentSong.value = songInfo
    }

    private fun handlePlaybackStateChange(state: PlaybackState?) {
        // A null state is ignored. Every state other than STATE_PLAYING, such as buffering or
        // stopped, counts as not playing.
        if (state == null) return
        
        val isPlaying = state.state == PlaybackState.STATE_PLAYING
        Log.d(TAG, "Playback state changed: ${if (isPlaying) "Playing" else "Paused"}")
        _isPlaying.value = isPlaying
    }

    /**
     * Only packages present in both maps get unregistered; both maps are then emptied.
     */
    private fun unregisterCallbacks() {
        activeControllers.forEach { (packageName, controller) ->
            controllerCallbacks[packageName]?.let { controller.unregisterCallback(it) }
        }
        controllerCallbacks.clear()
        activeControllers.clear()
    }

    /**
     * The listener is removed before callbacks are dropped so that no session change re-registers
     * them. Clearing the instance last makes the companion functions fall back to defaults.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "MediaListenerService destroyed")
        mediaSessionManager?.removeOnActiveSessionsChangedListener(sessionsListener)
        unregisterCallbacks()
        serviceScope.cancel()
        instance = null
    }
}
