package com.drateza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drateza.common.local.CachedLyrics

/** Renders the recent lyric at the given index */
internal fun ItemContent(items: List<CachedLyrics>, activity: MainActivity): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val item = items[index]
        activity.RecentLyricItem(item)
    }
