/*
 * Shares the host's song with nearby phones over Nearby Connections. The host advertises under a
 * random six-character code and accepts every guest. It sends each new guest the song at once, and
 * sends the song to all guests when it changes and every three seconds. Each message is a
 * "title|artist|position" string. A guest discovers the host by code, and showHostSong stores the
 * song, the position and the time it arrived, so the position can be moved forward locally. The
 * host fields and the guest fields are Compose state for the party screen.
 */
package com.drateza.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.drateza.app.service.MediaListenerService
import com.drateza.app.ui.theme.DrateZaTheme
import com.drateza.common.model.LyricLine
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.google.android.gms.nearby.connection.ConnectionsClient
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.google.android.gms.nearby.connection.Strategy
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Party mode: a host advertises under a short code, shown as a QR code, and sends the song it plays
 * to the guests; a guest scans the code, connects and follows the host's song and position.
 */
class PartyModeActivity : ComponentActivity() {

    /**
     * Lazy, because the Nearby client needs a created activity as its context.
     */
    val connectionsClient: ConnectionsClient by lazy { Nearby.getConnectionsClient(this) }
    /**
     * The host does not use this: startHosting accepts guests with its own callback, which ignores
     * payloads.
     */
    val payloadCallback: PayloadCallback = PartyModePayloadCallback(this)

    /** The host this guest is connected to; null when not connected. */
    var hostEndpointId: String? by mutableStateOf(null)

    // Host side
    var partyCode: String? by mutableStateOf(null)
        private set
    var qrCode: Bitmap? by mutableStateOf(null)
        private set
    /**
     * Endpoint ids of connected guests; because it is a set, a repeated id counts once in the
     * guest count.
     */
    private val guests = mutableSetOf<String>()
    /**
     * Kept so that calling startHosting again cancels the old broadcast loop before starting a new
     * one.
     */
    private var broadcastJob: Job? = null

    // Guest side: the host's song, its position when it came, and its synced lines.
    var joiningCode: String? by mutableStateOf(null)
        private set
    var hostSong: SongInfo? by mutableStateOf(null)
        private set
    var hostLines: List<LyricLine> by mutableStateOf(emptyList())
        private set
    private var hostPosition by mutableLongStateOf(0L)
    /**
     * Wall-clock time at which hostPosition arrived; hostPositionNow measures from it.
     */
    private var hostPositionAt = 0L

    /**
     * A cancelled scan returns null contents and is ignored; the scanned text is trimmed before it
     * is used as a code.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { joinParty(it.trim()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val missing = nearbyPermissions().filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        // Only the permissions not yet granted are requested, and the screen is shown whatever the
        // user answers.
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 0)
        setContent { DrateZaTheme { PartyModeOnCreateContent(this) } }
    }

    override fun onDestroy() {
        // Ends advertising, discovery and every connection, so nothing stays open after the screen
        // closes.
        connectionsClient.stopAllEndpoints()
        super.onDestroy()
    }

    /** Advertises under a new party code, accepts guests, and sends them the playing song. */
    fun startHosting(countUpdater: (Int) -> Unit) {
        // Six characters from a 32-character set give 32^6 = 1,073,741,824 possible codes; the set
        // has no I, O, 0 or 1.
        val code = (1..6).map { CODE_CHARS.random() }.joinToString("")
        partyCode = code
        // The QR code holds the party code itself, 512 by 512 pixels, so a guest's scan passes
        // straight to joinParty.
        qrCode = BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, 512, 512)
        val hostCallback = object : ConnectionLifecycleCallback() {
            override fun onConnectionInitiated(endpointId: String, info: ConnectionInfo) {
                // Every incoming connection is accepted without checking who it is from.
                connectionsClient.acceptConnection(endpointId, object : PayloadCallback() {
                    override fun onPayloadReceived(endpointId: String, payload: Payload) {}
                    override fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate) {}
                })
            }

            override fun onConnectionResult(endpointId: String, result: ConnectionResolution) {
                // A failed or rejected connection is never added to the guests.
                if (!result.status.isSuccess) return
                guests += endpointId
                countUpdater(guests.size)
                // A new guest gets the song at once instead of waiting for the next broadcast.
                sendSong(listOf(endpointId))
            }

            override fun onDisconnected(endpointId: String) {
                guests -= endpointId
                countUpdater(guests.size)
            }
        }
        // The code is advertised as the endpoint name, which is what a guest's discovery matches
        // on; P2P_STAR lets one host serve many guests.
        connectionsClient.startAdvertising(code, SERVICE_ID, hostCallback, AdvertisingOptions.Builder().setStrategy(Strategy.P2P_STAR).build())
        // The song goes out when it changes and every few seconds, so guests keep in step.
        broadcastJob?.cancel()
        broadcastJob = lifecycleScope.launch {
            var lastTitle: String? = null
            var lastSent = 0L
            while (true) {
                val title = MediaListenerService.getCurrentSong()?.title
                // Checked every 500 ms. With lastSent at 0, the first check always sends. After
                // that, a send happens when the title changes or 3000 ms have passed, so an
                // unchanged song goes out again at most 500 ms past the interval.
                if (title != lastTitle || System.currentTimeMillis() - lastSent >= BROADCAST_INTERVAL_MS) {
                    sendSong(guests.toList())
                    lastTitle = title
                    lastSent = System.currentTimeMillis()
                }
                delay(500)
            }
        }
    }

    private fun sendSong(endpoints: List<String>) {
        // Nothing is sent while no song is playing or no guest is connected.
        val song = MediaListenerService.getCurrentSong() ?: return
        if (endpoints.isEmpty()) return
        // The position is taken at the moment of sending, so the guest can move it forward from
        // the time it arrives.
        val message = "${song.title}|${song.artist}|${MediaListenerService.getPlaybackPosition()}"
        connectionsClient.sendPayload(endpoints, Payload.fromBytes(message.toByteArray(Charsets.UTF_8)))
    }

    /** Scans the host's QR code; the camera answers as an activity result. */
    fun scanQRCode() {
        scanLauncher.launch(
            ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setPrompt("Scan the party code").setBeepEnabled(false)
        )
    }

    /** Looks for the host advertising this code; HostDiscoveryCallback connects to it. */
    fun joinParty(code: String) {
        // Kept as state so the screen can show the code being looked for.
        joiningCode = code
        connectionsClient.startDiscovery(SERVICE_ID, HostDiscoveryCallback(code, this), DiscoveryOptions.Builder().setStrategy(Strategy.P2P_STAR).build())
    }

    fun disconnectFromHost() {
        hostEndpointId?.let { connectionsClient.disconnectFromEndpoint(it) }
        // Also stops discovery, in case the host was never found.
        connectionsClient.stopDiscovery()
        hostEndpointId = null
        joiningCode = null
        hostSong = null
        hostLines = emptyList()
    }

    /** A song from the host: shown at once, its lyrics loaded as the overlay loads them. */
    fun showHostSong(title: String, artist: String, position: Long) {
        // The position and its arrival time are updated for every message, so each resend corrects
        // the guest's drift even when the song is unchanged.
        hostPosition = position
        hostPositionAt = System.currentTimeMillis()
        // Same title and artist means the same song, so its lyrics are not fetched again.
        if (hostSong?.title == title && hostSong?.artist == artist) return
        val song = SongInfo(title, artist)
        hostSong = song
        // The old lines are cleared at once, so the previous song's lyrics never show under the
        // new title.
        hostLines = emptyList()
        lifecycleScope.launch {
            val lines = LyricsRepository.getInstance(this@PartyModeActivity).fetchLyrics(song).getOrNull()?.syncedLyrics
            // The lines are kept only if the host has not moved to another song while they loaded.
            if (hostSong == song) hostLines = lines.orEmpty()
        }
    }

    /** The host's position now: the last one it sent, moved on by the time since. */
    fun hostPositionNow(): Long = hostPosition + (System.currentTimeMillis() - hostPositionAt)

    /**
     * The permissions Nearby needs depend on the API level: 33 and up needs NEARBY_WIFI_DEVICES,
     * 31 and 32 need fine location alongside the Bluetooth trio, and lower levels need only fine
     * location.
     */
    private fun nearbyPermissions(): List<String> = when {
        Build.VERSION.SDK_INT >= 33 -> listOf(
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.NEARBY_WIFI_DEVICES
        )
        Build.VERSION.SDK_INT >= 31 -> listOf(
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION
        )
        else -> listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    companion object {
        const val SERVICE_ID = "com.drateza.app.party"
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private const val BROADCAST_INTERVAL_MS = 3000L
    }
}
