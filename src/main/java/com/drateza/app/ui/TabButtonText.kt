/*
 * Tab label text. A selected tab is bold, fully opaque white. Others are normal weight, white at
 * 60% alpha. The RowScope receiver limits calls to inside a Row.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.TabButtonText(text: String, selected: Boolean) {
    Text(
        text = text,
        color = if (selected) Color.White else Color.White.copy(alpha = 0.6f),
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    )
}
