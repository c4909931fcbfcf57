package com.drateza.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

// Navigation icon of the About screen's top bar: closes the activity.
internal class AboutScreenIconButtonContent(private val activity: AboutActivity) {
    /**
     * Builds the top bar's back button; pressing it finishes AboutActivity, so no navigation state
     * needs updating.
     */
    @Composable
    operator fun invoke() {
        // Click handler is remembered and only recreated when the activity changes.
        val onClick = remember(activity) { AboutScreenBackAction(activity) }
        IconButton(onClick = onClick) {
            // The tint is set explicitly because Icon otherwise takes the surrounding content
            // color.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }
    }
}
