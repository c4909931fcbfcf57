/*
 * Draws one recent-lyrics card with cropped album art, a bold title, the artist and a relative
 * timestamp stacked vertically. The art loads asynchronously through Coil from albumArtUrl, and
 * the timestamp is computed from cachedAt while composing.
 */
package com.drateza.app.ui

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.drateza.common.local.CachedLyrics

@Composable
internal fun ColumnScope.RecentLyricItemContent(item: CachedLyrics) {
    // Content fills the caller's space inside a 12.dp inset, centered vertically and left-aligned.
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fixed 80.dp height with cropping keeps the card height stable for art of any aspect
        // ratio; the translucent rounded background shows wherever no image is drawn.
        AsyncImage(
            model = item.albumArtUrl,
            contentDescription = "Album Art",
            modifier =
                Modifier.fillMaxWidth()
                    .height(80.dp)
                    .background(
                        color = Color(0x33FFFFFF),
                        shape = RoundedCornerShape(8.dp),
                    ),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Title and artist are each capped at one ellipsized line, so long names cannot grow the
        // card.
        Text(
            text = item.songTitle,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = item.songArtist,
            color = Color(0xFFE2E8F0),
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Treats cachedAt as epoch milliseconds relative to now, giving text such as "5 minutes
        // ago"; it is not refreshed until this composable recomposes.
        val timeAgo = DateUtils.getRelativeTimeSpanString(item.cachedAt).toString()
        Text(
            text = timeAgo,
            color = Color(0xFF94A3B8),
            fontSize = 9.sp,
        )
    }
}
