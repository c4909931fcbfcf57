/*
 * Draws the body of the Share card: a bold title, a short pitch and a full-width button. Pressing
 * the button runs an AboutScreenShareAction, which calls the activity's shareApp. The sharing
 * logic therefore stays in the activity, and this class only builds the layout and holds the
 * activity reference.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the "Share" card with a button that shares the app.
internal class AboutScreenShareContent(private val activity: AboutActivity) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "📤 Share FloatBeats",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A 20sp line height over 14sp text gives the wrapped lines of the pitch even spacing.
            Text(
                text = "Love FloatBeats? Share it with your friends and help them discover the joy of synced lyrics!",
                color = Color(0xFF94A3B8),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Colors and shape are rebuilt on each recomposition, and only the container color is
            // overridden, so every other button color keeps its Material default.
            val buttonColors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
            val shape = RoundedCornerShape(8.dp)
            // Click handler is remembered and only recreated when the activity changes.
            val onClick = remember(activity) { AboutScreenShareAction(activity) }
            // fillMaxWidth stretches the button across the padded column, so its width follows the
            // card.
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = shape,
                colors = buttonColors
            ) {
                Text(text = "Share App", fontWeight = FontWeight.Medium)
            }
        }
    }
}
