/*
 * Draws the inside of a search button row from shared boolean state. While a search runs it shows
 * only a 24dp white spinner. Otherwise it shows a search icon and a bold label.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchButtonContent(val isSearching: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading isSearching.value here makes Compose redraw the contents whenever the flag
        // changes.
        if (isSearching.value) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
        } else {
            Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(24.dp))
            // Keeps an 8dp gap between the icon and the label.
            Spacer(modifier = Modifier.width(8.dp))
            Text("Search Songs", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
