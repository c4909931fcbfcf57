package com.drateza.common.model

/**
 * Represents a single line of synced lyrics with timestamp.
 */
data class LyricLine(
    val timestamp: Long, // milliseconds
    val text: String
) {
    companion object {
        /**
         * Parse LRC format time tag: [mm:ss.xx] or [mm:ss.xxx]
         */
        fun fromLrcLine(lrcLine: String): LyricLine? {
            // Only the first time tag on a line is used; any later tags stay in the text.
            val timePattern = Regex("""\[(\d+):(\d{2})\.(\d{2,3})\](.*)""")
            val match = timePattern.find(lrcLine) ?: return null
            val (minutes, seconds, hundredths, text) = match.destructured

            // Two digits are hundredths and three are milliseconds: "[01:02.50]" gives 60000 +
            // 2000 + 500 = 62500.
            val ms = hundredths.let {
                if (it.length == 2) it.toLong() * 10 else it.toLong()
            }

            val timestamp = minutes.toLong() * 60 * 1000 +
                    seconds.toLong() * 1000 + ms

            return LyricLine(
                timestamp = timestamp,
                text = text.trim()
            )
        }
    }
}
