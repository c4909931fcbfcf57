/*
 * Orders lyric lines by ascending timestamp; equal timestamps compare as 0, so stable sorts keep
 * their order.
 */
package com.drateza.app.service

import com.drateza.common.model.LyricLine
import kotlin.comparisons.compareValues

class TimestampComparator : Comparator<LyricLine> {
    override fun compare(
        a: LyricLine,
        b: LyricLine,
    ): Int = compareValues(a.timestamp, b.timestamp)
}
