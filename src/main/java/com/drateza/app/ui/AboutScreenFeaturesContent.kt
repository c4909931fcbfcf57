/*
 * Draws the body of the Features card as one padded column: a bold title, then an "Available Now"
 * heading with ten rows, then a "Coming Soon" heading with four rows. Each row comes from a call
 * to the activity's FeatureItem or UpcomingFeatureItem composable, so this class holds only the
 * activity reference and the look of a row is defined there. The order of the calls is the order
 * on screen, from top to bottom.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the "Features" card: available features followed by upcoming ones.
internal class AboutScreenFeaturesContent(private val activity: AboutActivity) {
    /**
     * It must be called from composable code, and it emits its own Column with 16dp of padding on
     * every side inside wherever the caller places it.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "✨ Features",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The gap under the title is 12dp, and the gap before Coming Soon is 16dp, so the two
            // lists read as separate groups.
            Spacer(modifier = Modifier.height(12.dp))

            // Both section headings share size, weight and bottom padding and differ only in text
            // and color, so the color marks which list follows.
            Text(
                text = "Available Now",
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color(0xFF10B981),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            // Rows appear in call order, so adding, removing or reordering a feature means
            // changing these calls.
            activity.FeatureItem("🎵 Real-time synced lyrics with any music app")
            activity.FeatureItem("💨 Floating overlay - always on top")
            activity.FeatureItem("🎨 Full customization (colors, size, position)")
            activity.FeatureItem("📱 Offline caching - 50 songs saved")
            activity.FeatureItem("📜 Lyrics history & search")
            activity.FeatureItem("🎤 Karaoke Mode with full-screen lyrics")
            activity.FeatureItem("🎉 Party Mode - sync with friends")
            activity.FeatureItem("📤 Share lyrics on social media")
            activity.FeatureItem("📝 Contribute missing lyrics")
            activity.FeatureItem("🌐 Smart Translation - Hindi to Hinglish, others to English")

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Coming Soon",
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color(0xFFF59E0B),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            // Upcoming rows go through the activity's separate UpcomingFeatureItem rather than
            // FeatureItem, so they can be styled apart from the available ones.
            activity.UpcomingFeatureItem("⌚ Wear OS support")
            activity.UpcomingFeatureItem("🏆 Contributor leaderboards")
            activity.UpcomingFeatureItem("🔄 Cross-device sync")
            activity.UpcomingFeatureItem("👑 Premium themes & customizations")
        }
    }
}
