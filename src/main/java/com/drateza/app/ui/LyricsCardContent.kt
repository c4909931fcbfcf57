package com.drateza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LyricsCardContent(private val cleanLyrics: String) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // cleanLyrics arrives already stripped of timestamps, with lines joined by blank lines.
        // A 28sp line height on 16sp text spaces wrapped lines at 1.75x.
        Text(text = cleanLyrics, modifier = Modifier.padding(24.dp), color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center, lineHeight = 28.sp)
    }
}
