/*
 * Shows a small white emoji label for the translation state. Busy is checked first, so an
 * in-progress request shows the hourglass even when isTranslated is true.
 */
package com.drateza.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun TranslationStatusIcon(isTranslating: Boolean, isTranslated: Boolean) {
    Text(
        text = when {
            isTranslating -> "⏳"
            isTranslated -> "✓🌐"
            else -> "🌐"
        },
        color = Color.White,
        fontSize = 14.sp
    )
}
