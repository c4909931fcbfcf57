/*
 * Shows a single-screen onboarding pager over the four entries of onboardingPages. The only state
 * is a remembered page index. Next increments it, Skip calls onSkip from any page but the last,
 * and the last page replaces Next with Get Started, which calls onFinish. The dot row and the Skip
 * visibility are both derived from the same index.
 */
package com.drateza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.ui.components.FallingMusicNotes

private val skipLabel: @Composable RowScope.() -> Unit = {
            Text("Skip", color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
        }

private val getStartedLabel: @Composable RowScope.() -> Unit = {
                Text("Get Started", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

/**
 * List order is display order. lastIndex decides which page gets Get Started, and each entry adds
 * one dot automatically.
 */
private val onboardingPages = listOf(
    OnboardingPage("🎵", "Welcome", "Lyrics over any music app", "Synced lyrics float above the app you play music in."),
    OnboardingPage("🔔", "Follow Your Music", "Notification access", "The app reads which song is playing from its media notification."),
    OnboardingPage("🪟", "Floating Overlay", "Display over other apps", "The lyrics window stays on top; drag it where you like."),
    OnboardingPage("🎤", "Karaoke & Party", "Sing along, together", "Full-screen karaoke, and party mode to share your song with friends.")
)

/** The onboarding pages, Next between them, Skip, and Get Started on the last. */
@Composable
internal fun OnboardingScreen(onFinish: () -> Unit, onSkip: () -> Unit) {
    // Held with remember, so the index lives only as long as this composition. The pager starts
    // again at page 0 whenever the screen is composed anew.
    val pageIndex = remember { mutableIntStateOf(0) }
    // The index cannot pass lastIndex because Next is not shown on the last page. With four pages,
    // Next stops at index 3.
    val page = onboardingPages[pageIndex.intValue]
    val last = pageIndex.intValue == onboardingPages.lastIndex
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF1E1B4B), Color(0xFF312E81))))) {
        FallingMusicNotes()
        Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The Row stays even when Skip is hidden. This keeps the top of the layout in
                // place, so the page content does not jump on the last page.
                if (!last) TextButton(onClick = onSkip, content = skipLabel)
            }
            // This spacer and the one after the description share the leftover height equally,
            // which centres the page content vertically.
            Spacer(modifier = Modifier.weight(1f))
            Text(page.emoji, fontSize = 72.sp)
            Spacer(modifier = Modifier.height(24.dp))
            Text(page.title, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(page.subtitle, color = Color(0xFF818CF8), fontSize = 16.sp)
            Spacer(modifier = Modifier.height(12.dp))
            Text(page.description, color = Color(0xFFE2E8F0), fontSize = 15.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.weight(1f))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One dot per page, with the dot for the current index in solid white. For
                // example, on index 1 of four, the second dot is white.
                onboardingPages.indices.forEach { i ->
                    Box(modifier = Modifier.size(8.dp).background(if (i == pageIndex.intValue) Color.White else Color(0x55FFFFFF), CircleShape))
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            val colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
            if (last) {
                Button(onClick = onFinish, modifier = Modifier.fillMaxWidth(), colors = colors, content = getStartedLabel)
            } else {
                Button(onClick = { pageIndex.intValue++ }, modifier = Modifier.fillMaxWidth(), colors = colors) { Text("Next", fontSize = 18.sp) }
            }
        }
    }
}
