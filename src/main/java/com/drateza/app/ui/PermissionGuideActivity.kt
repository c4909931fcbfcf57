/*
 * Hosts a Compose screen with one card per permission step; each card's button launches the
 * matching system settings screen. The activity itself only supplies finish as the Done action, so
 * closing the guide depends on the user pressing Done or leaving the activity.
 */
package com.drateza.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.ui.theme.DrateZaTheme

/**
 * Standalone activity for guiding users through the permission steps.
 */
class PermissionGuideActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DrateZaTheme {
                PermissionGuideScreen(onFinish = { finish() })
            }
        }
    }
}

/** The steps to the two permissions, each opening its system setting, and Done. */
@Composable
internal fun PermissionGuideScreen(onFinish: () -> Unit) {
    val context = LocalContext.current
    // Each Triple is title, explanation and the settings Intent to launch; the overlay Intent
    // carries a package URI so that settings screen opens for this app.
    val steps = listOf(
        Triple("1. Notification Access", "Find the app in the list and switch it on, so it can see which song is playing.",
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)),
        Triple("2. Display Over Other Apps", "Allow the app to display over other apps, so the lyrics can float over your music app.",
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")))
    )
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0F172A)).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Permission Guide", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // The Triple is destructured in order, so the list entries must keep the title, text,
        // intent order.
        steps.forEach { (title, text, intent) ->
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF)), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(text, color = Color(0xFFE2E8F0), fontSize = 14.sp)
                    // The Intent is built once per composition and launched as is; nothing here
                    // checks afterwards whether the permission was granted.
                    Button(onClick = { context.startActivity(intent) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))) {
                        // The step number is stripped from the label, e.g. "1. Notification
                        // Access" becomes "Open Notification Access Settings"; a title without ".
                        // " is used whole.
                        Text("Open ${title.substringAfter(". ")} Settings")
                    }
                }
            }
        }
        // Done calls onFinish directly, whether or not the permissions were granted.
        Button(onClick = onFinish, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))) {
            Text("Done", fontWeight = FontWeight.Bold)
        }
    }
}
