/*
 * Runs Party Mode as an extension of PartyModeActivity. Local state holds the Host/Join tab,
 * whether hosting started, the guest count and whether this device is connected as a guest.
 * Activity members such as hostEndpointId, partyCode, qrCode, joiningCode, hostSong and hostLines
 * decide which view is shown. Button handlers are action objects built with the activity and the
 * state holders they are meant to update. An effect keyed on hostEndpointId moves the screen into
 * the guest view on connect and runs the disconnect action when the endpoint clears.
 */
package com.drateza.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.ui.components.FallingMusicNotes
import kotlinx.coroutines.delay

/**
 * Title slot for the TopAppBar below.
 */
private val partyModeTitle = @Composable {
                    Text(
                        "🎉 Party Mode", color = Color.White, fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

/**
 * Content of the back IconButton, which calls finish() on the activity.
 */
private val backIcon = @Composable {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = "Back",
                                tint = Color.White
                            )
                        }

/** Host or Join; the host shows its code and guests, the guest the host's song in step. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PartyModeActivity.PartyModeScreen() {
    // The Host tab is selected by default.
    val isHost = remember { mutableStateOf(true) }
    val partyStarted = remember { mutableStateOf(false) }
    val connectedCount = remember { mutableIntStateOf(0) }
    val isConnected = remember { mutableStateOf(false) }
    // A guest that has connected sees the host's song; when the host leaves, the join view again.
    LaunchedEffect(hostEndpointId) {
        // The effect restarts on each change of hostEndpointId. The isConnected guard keeps the
        // initial null from triggering a disconnect before any connection has happened.
        if (hostEndpointId != null) {
            isConnected.value = true
            isHost.value = false
        } else if (isConnected.value) {
            // The same action type the Disconnect button uses, called directly here. It receives
            // isConnected so it can change the connected state.
            PartyModeDisconnectAction(this@PartyModeScreen, isConnected).invoke()
        }
    }
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF4C1D95), Color(0xFF1E1B4B))))) {
        FallingMusicNotes()
        Scaffold(
            topBar = {
                TopAppBar(
                    title = partyModeTitle,
                    navigationIcon = { IconButton(onClick = { finish() }, content = backIcon) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                )
            },
            containerColor = Color.Transparent
        ) { padding ->
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Host is locked once a party starts or this device is a connected guest. Join
                    // is locked only while hosting has started.
                    TextButton(onClick = { isHost.value = true }, enabled = !partyStarted.value && !isConnected.value) { TabButtonText("Host", isHost.value) }
                    TextButton(onClick = { isHost.value = false }, enabled = !partyStarted.value) { TabButtonText("Join", !isHost.value) }
                }
                val colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
                if (isHost.value) {
                    val code = partyCode
                    // The start prompt stays until both partyStarted is true and partyCode is
                    // non-null. A started party whose code has not arrived yet still shows this
                    // view.
                    if (!partyStarted.value || code == null) {
                        Text("Host a party and friends see your song and lyrics in sync.", color = Color.White, textAlign = TextAlign.Center)
                        // The action receives connectedCount and partyStarted, the two values the
                        // hosting view below reads.
                        Button(onClick = PartyModeStartHostingAction(this@PartyModeScreen, connectedCount, partyStarted), colors = colors) { Text("Start Party") }
                    } else {
                        // The QR image is shown only when qrCode exists, while the code text shows
                        // either way.
                        qrCode?.let { Image(it.asImageBitmap(), contentDescription = "Party QR code", modifier = Modifier.size(220.dp)) }
                        Text("Party code: $code", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Text("${connectedCount.intValue} guests connected", color = Color(0xFF818CF8))
                    }
                } else if (!isConnected.value) {
                    // A non-null joiningCode switches the prompt to the connecting message.
                    // Otherwise it asks the user to scan.
                    Text(joiningCode?.let { "Connecting to party $it..." } ?: "Scan the host's QR code to join.", color = Color.White, textAlign = TextAlign.Center)
                    Button(onClick = PartyModeScanQrAction(this@PartyModeScreen), colors = colors) { Text("Scan QR Code") }
                } else {
                    val song = hostSong
                    Text(song?.let { "🎵 ${it.title}" } ?: "Waiting for the host's song...", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    song?.let { Text(it.artist, color = Color(0xFFE2E8F0)) }
                    // Remembered inside this branch, so the line resets to empty when the guest
                    // view leaves composition.
                    val line = remember { mutableStateOf("") }
                    // Keyed on hostLines, so a new list restarts the loop. An empty list ends it
                    // at once and leaves the last shown text. Each 200 ms tick takes the last
                    // entry in list order whose timestamp is at or before hostPositionNow(). For
                    // timestamps 0, 5000 and 9000 at position 6200, this is the 5000 line. With no
                    // such entry, the line is blank.
                    LaunchedEffect(hostLines) {
                        while (hostLines.isNotEmpty()) {
                            line.value = hostLines.lastOrNull { it.timestamp <= hostPositionNow() }?.text ?: ""
                            delay(200)
                        }
                    }
                    Text(line.value, color = Color.White, fontSize = 20.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    // Uses the same disconnect action the effect runs when the host endpoint goes
                    // away.
                    Button(onClick = PartyModeDisconnectAction(this@PartyModeScreen, isConnected), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))) { Text("Disconnect") }
                }
            }
        }
    }
}
