package com.drateza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.drateza.common.local.CachedLyrics

/** Row content listing the recent lyrics */
internal fun RecentLyricsCarouselBuilder(
    lyrics: List<CachedLyrics>,
    activity: MainActivity,
): LazyListScope.() -> Unit = {
    items(
        count = lyrics.size,
        key = null,
        contentType = ItemContentType(NullContentType, lyrics),
        itemContent = ItemContent(lyrics, activity),
    )
}
