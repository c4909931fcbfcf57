/*
 * Runs a floating lyrics window drawn over other apps, and START_STICKY asks the system to restart
 * the service after it is killed. onCreate builds the window, subscribes to the preference flows,
 * and starts a loop that once a second takes the first active media session and calls
 * handleMetadataChanged. Lyrics arrive in one of two ways. refreshLyrics fetches them through the
 * repository in lyricsJob and hands the result to applyLyricsResult. onStartCommand parses text
 * sent by showLyrics straight into currentLyrics and displays it with startLyricsSynchronization.
 * Translation state is reset whenever new lyrics come in, and every coroutine runs on serviceScope
 * on the main thread until onDestroy cancels it.
 */
package com.drateza.app.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.net.ConnectivityManager
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.drateza.app.data.PreferencesManager
import com.drateza.app.translation.TranslationManager
import com.drateza.common.model.LyricLine
import com.drateza.common.model.LyricsData
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The floating lyrics overlay: a window over other apps with the lyrics of the playing song, the
 * current line highlighted as playback goes on, and a translate button. It follows the song that
 * MediaListenerService reports, and shows lyrics handed to it with SHOW_OVERLAY.
 */
class DrateZaService : Service() {

    /**
     * These fields are internal so the extension functions in this package can reach them;
     * showPlainLyricsTranslation, for example, writes lyricsTextView, translateButton and
     * isTranslated.
     */
    internal var lyricsTextView: TextView? = null
    internal var translateButton: Button? = null
    internal var overlayView: View? = null
    internal var mediaController: MediaController? = null
    internal var currentSong: SongInfo? = null
    internal var currentLyrics: LyricsData? = null
    /**
     * resetTranslation sets this back to false. onTranslateClicked reads it to choose between
     * translating and restoring the original, and buildStyledLyrics reads it to choose which text
     * each line shows.
     */
    internal var isTranslated = false

    /** Translated text of each synced line, by timestamp; buildStyledLyrics shows it while isTranslated. */
    internal val translatedLyricsMap = mutableMapOf<Long, String>()
    /**
     * Dispatchers.Main lets every coroutine here touch views directly. SupervisorJob keeps one
     * failing child, such as a fetch, from cancelling the preference collectors or the song loop.
     */
    internal val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * This is set as the first step of onCreate, because createOverlay and updateOverlayAppearance
     * read it; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var prefsManager: PreferencesManager

    private lateinit var windowManager: WindowManager
    /**
     * This stays null until createOverlay runs, and until then updateOverlayAppearance returns
     * before it sets the gravity.
     */
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * At most one fetch runs at a time: refreshLyrics and onStartCommand cancel the previous job
     * before going on.
     */
    private var lyricsJob: Job? = null
    /**
     * At most one sync loop runs at a time: refreshLyrics and startLyricsSynchronization cancel
     * the previous one.
     */
    private var syncJob: Job? = null

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefsManager = PreferencesManager.getInstance(this)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // createOverlay reads prefsManager and windowManager, so it has to run after both are
        // assigned.
        createOverlay()
        // Each collector receives this service, and each collection lasts until onDestroy cancels
        // serviceScope.
        serviceScope.launch { prefsManager.fontSize.collect(TextSizeCollector(this@DrateZaService)) }
        serviceScope.launch { prefsManager.lineCount.collect(IntPreferenceCollector(this@DrateZaService)) }
        serviceScope.launch { prefsManager.transparency.collect(IntPreferenceCollector(this@DrateZaService)) }
        serviceScope.launch { prefsManager.themeColor.collect(StringPreferenceCollector(this@DrateZaService)) }
        serviceScope.launch { prefsManager.overlayPosition.collect { applyThemeUpdate() } }
        // Follows the playing song: a new title reloads the lyrics.
        serviceScope.launch {
            // The loop stops when the scope is cancelled. On every pass mediaController is
            // replaced, so it becomes null as soon as no session is active or notification access
            // is missing.
            while (isActive) {
                mediaController = activeController()
                handleMetadataChanged()
                delay(SONG_CHECK_INTERVAL_MS)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other action, including the null intent of a sticky restart, only keeps the service
        // running.
        if (intent?.action == ACTION_SHOW_OVERLAY) {
            val text = intent.getStringExtra(EXTRA_LYRICS_TEXT).orEmpty()
            // Lines that fromLrcLine turns into null are dropped, and the rest are ordered with
            // TimestampComparator.
            val lines = text.lines().mapNotNull { LyricLine.fromLrcLine(it) }.sortedWith(TimestampComparator())
            // The lyrics belong to the playing song, so the song check doesn't load it again.
            currentSong = MediaListenerService.getCurrentSong() ?: currentSong
            // A fetch still running for the song would otherwise finish later and replace the
            // lyrics handed over here.
            lyricsJob?.cancel()
            resetTranslation()
            // If at least one line parsed, the lyrics are synced and rawSyncedLyrics keeps the
            // whole text. For example, three lines with one parsable line give one synced line and
            // leave plainLyrics null. If no line parsed, the whole text becomes plainLyrics.
            currentLyrics = LyricsData(
                songInfo = currentSong ?: SongInfo("", ""),
                syncedLyrics = lines.ifEmpty { null },
                rawSyncedLyrics = text.takeIf { lines.isNotEmpty() },
                plainLyrics = text.takeIf { lines.isEmpty() },
                source = "overlay"
            )
            overlayView?.visibility = View.VISIBLE
            startLyricsSynchronization()
        }
        // The system re-creates a sticky service after killing it and calls this again with a null
        // intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // This stops the collectors, the song loop and any fetch, sync or translation coroutine.
        serviceScope.cancel()
        // removeView throws for a view that was never added, for example when addView was refused
        // in createOverlay.
        overlayView?.let { runCatching { windowManager.removeView(it) } }
        overlayView = null
        super.onDestroy()
    }

    /** Loads the song's lyrics through the repository and hands the result on. */
    internal fun refreshLyrics(song: SongInfo) {
        // Both jobs are cancelled so the old song's sync loop stops drawing while the new lyrics
        // load. The translation is reset because its map is keyed by the old song's timestamps.
        lyricsJob?.cancel()
        syncJob?.cancel()
        resetTranslation()
        lyricsTextView?.text = "🎵 ${song.title}\nLoading lyrics..."
        lyricsJob = serviceScope.launch {
            try {
                val result = LyricsRepository.getInstance(this@DrateZaService).fetchLyrics(song)
                // Only a failure while offline shows the no-connection message. A failure while
                // online, and every success, go to applyLyricsResult.
                if (result.isFailure && !isOnline()) showNoConnectionMessage() else applyLyricsResult(result)
            } catch (e: Exception) {
                // A look-up cancelled by a newer song or by lyrics handed over ends quietly.
                if (e !is CancellationException) showLoadError(e)
            }
        }
    }

    /** Synced lyrics start the sync loop; plain lyrics are shown as they are. */
    internal fun startLyricsSynchronization() {
        // The old loop is cancelled first, so switching to plain lyrics also stops the
        // highlighting.
        syncJob?.cancel()
        val lyrics = currentLyrics ?: return
        if (lyrics.hasSyncedLyrics) {
            // The loop receives this snapshot of currentLyrics, not the field itself.
            syncJob = serviceScope.launch { runLyricsSync(lyrics) }
        } else {
            lyricsTextView?.text = lyrics.plainLyrics ?: ""
        }
    }

    /** Applies font size, background colour and transparency, and the position from the settings. */
    internal fun updateOverlayAppearance() {
        // Every value is read at the time of the call, so any preference change can be applied by
        // calling this again.
        lyricsTextView?.textSize = prefsManager.fontSize.value
        // A theme name missing from THEME_COLORS falls back to purple.
        val color = THEME_COLORS[prefsManager.themeColor.value] ?: THEME_COLORS.getValue("purple")
        // The percentage is clamped and then scaled to an alpha byte with integer division: 100
        // gives 255, 50 gives 127 and -5 gives 0. A higher setting makes the background more
        // opaque.
        val alpha = prefsManager.transparency.value.coerceIn(0, 100) * 255 / 100
        (overlayView?.background as? GradientDrawable)?.setColor(ColorUtils.setAlphaComponent(color.toInt(), alpha))
        val params = layoutParams ?: return
        // Horizontal centring is always combined with exactly one vertical gravity, and the
        // dragged x and y offsets count from that gravity.
        params.gravity = Gravity.CENTER_HORIZONTAL or when (prefsManager.overlayPosition.value) {
            PreferencesManager.OverlayPosition.TOP -> Gravity.TOP
            PreferencesManager.OverlayPosition.CENTER -> Gravity.CENTER_VERTICAL
            PreferencesManager.OverlayPosition.BOTTOM -> Gravity.BOTTOM
        }
        // updateViewLayout throws for a view that is not in the window manager. On the first call
        // from createOverlay the view is not added yet, so the params are only filled in, and
        // addView then uses them.
        overlayView?.let { if (it.isAttachedToWindow) windowManager.updateViewLayout(it, params) }
    }

    /** One line a row; the highlighted one bold and brighter, translated lines while isTranslated. */
    internal fun buildStyledLyrics(lines: List<Pair<LyricLine, Boolean>>): CharSequence {
        val builder = SpannableStringBuilder()
        // A newline goes in front of every line except the first, so the text never ends with a
        // newline. For example, [("a", false), ("b", true)] gives "a\nb", with the dim span over
        // 0..1 and the bold and 1.15× spans over 2..3.
        lines.forEachIndexed { index, (line, highlighted) ->
            if (index > 0) builder.append("\n")
            val start = builder.length
            // A line with no entry in the map falls back to its original text. Lines that share a
            // timestamp share one translation.
            builder.append(if (isTranslated) translatedLyricsMap[line.timestamp] ?: line.text else line.text)
            val end = builder.length
            if (highlighted) {
                // EXCLUSIVE_EXCLUSIVE keeps the newline and later lines appended after this line
                // from taking its style.
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(RelativeSizeSpan(1.15f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                builder.setSpan(ForegroundColorSpan(DIM_TEXT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createOverlay() {
        lyricsTextView = TextView(this).apply {
            setTextColor(0xFFFFFFFF.toInt())
            gravity = Gravity.CENTER
            text = "🎵 Waiting for music..."
        }
        translateButton = Button(this).apply {
            text = "🌐"
            setOnClickListener { onTranslateClicked() }
        }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(32, 24, 32, 24)
            background = GradientDrawable().apply { cornerRadius = 32f }
            addView(lyricsTextView)
            addView(translateButton)
        }
        // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission. FLAG_NOT_FOCUSABLE sends
        // key input to the app behind the window, and TRANSLUCENT lets the rounded corners show
        // through.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            x = prefsManager.getLastOverlayX()
            y = prefsManager.getLastOverlayY()
        }
        // Dragging moves the window; where it is let go is kept for the next start.
        var touchX = 0f
        // These locals are captured by the listener and carry the starting values from ACTION_DOWN
        // through the rest of the same gesture.
        var touchY = 0f
        var startX = 0
        var startY = 0
        root.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchX = event.rawX; touchY = event.rawY; startX = params.x; startY = params.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Raw screen coordinates are used because the view itself moves. For example,
                    // start x 100 with the touch at 500 and the finger now at 530 gives x 130.
                    params.x = startX + (event.rawX - touchX).toInt()
                    params.y = startY + (event.rawY - touchY).toInt()
                    windowManager.updateViewLayout(root, params)
                }
                // The position is saved once on release, not on every move.
                MotionEvent.ACTION_UP -> prefsManager.setLastOverlayPosition(params.x, params.y)
            }
            // Returning true keeps the MOVE and UP events of the gesture coming to this listener.
            true
        }
        overlayView = root
        layoutParams = params
        // The appearance is applied before addView so the first frame already has its colour, size
        // and gravity.
        updateOverlayAppearance()
        try {
            windowManager.addView(root, params)
        } catch (e: Exception) {
            // Without the overlay permission the window is refused.
            Log.e(TAG, "Overlay window refused", e)
        }
    }

    /** First press translates, the next shows the original again. */
    private fun onTranslateClicked() {
        val lyrics = currentLyrics ?: return
        if (isTranslated) {
            resetTranslation()
            // Plain lyrics are put back from currentLyrics because showPlainLyricsTranslation
            // overwrote the text. Synced lines switch back the next time buildStyledLyrics runs
            // with isTranslated false.
            if (!lyrics.hasSyncedLyrics) lyricsTextView?.text = lyrics.plainLyrics ?: ""
            return
        }
        serviceScope.launch {
            translateLyricsStarted()
            try {
                val translationManager = TranslationManager.getInstance(this@DrateZaService)
                val lines = lyrics.syncedLyrics
                if (!lines.isNullOrEmpty()) {
                    // All lines are sent in one batch. zip pairs the results with the lines by
                    // position and stops at the shorter list.
                    val results = translationManager.translateLines(lines.map { it.text })
                    if (results.none { it.isTranslated }) return@launch translateLyricsAlreadyEnglish()
                    // The map is cleared before it is filled so entries from an earlier
                    // translation cannot linger.
                    translatedLyricsMap.clear()
                    lines.zip(results).forEach { (line, result) -> translatedLyricsMap[line.timestamp] = result.translatedText }
                    translateLyricsSucceeded()
                } else {
                    val result = translationManager.smartTranslate(lyrics.plainLyrics ?: "")
                    if (!result.isTranslated) return@launch translateLyricsAlreadyEnglish()
                    showPlainLyricsTranslation(result)
                }
            } catch (e: Exception) {
                translateLyricsFailed(e)
            }
        }
    }

    private fun resetTranslation() {
        isTranslated = false
        translatedLyricsMap.clear()
        translateButton?.text = "🌐"
    }

    /**
     * Only the first active session is used. getActiveSessions throws SecurityException until
     * notification access is granted for MediaListenerService.
     */
    private fun activeController(): MediaController? = try {
        (getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager)
            .getActiveSessions(ComponentName(this, MediaListenerService::class.java)).firstOrNull()
    } catch (e: SecurityException) {
        // No notification access yet.
        null
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    companion object {
        private const val TAG = "DrateZaService"
        const val ACTION_SHOW_OVERLAY = "com.drateza.app.SHOW_OVERLAY"
        const val EXTRA_LYRICS_TEXT = "lyrics_text"

        /** Hands lyrics (LRC or plain text) to the overlay, starting it if it isn't running. */
        fun showLyrics(context: Context, text: String) {
            // startService creates the service if it is not running; otherwise the intent goes to
            // onStartCommand of the running instance.
            context.startService(
                Intent(context, DrateZaService::class.java).setAction(ACTION_SHOW_OVERLAY).putExtra(EXTRA_LYRICS_TEXT, text)
            )
        }
        private const val SONG_CHECK_INTERVAL_MS = 1000L
        /**
         * An alpha of 0xB3 is 179/255, about 70% opaque white.
         */
        private const val DIM_TEXT_COLOR = 0xB3FFFFFF.toInt()

        /** Overlay background colours by the theme names that the settings store. */
        val THEME_COLORS = mapOf(
            "purple" to 0xFF4C1D95, "blue" to 0xFF1E3A8A, "green" to 0xFF065F46,
            "pink" to 0xFF9D174D, "orange" to 0xFF9A3412, "black" to 0xFF000000
        )
    }
}
