package com.drateza.common.util

import android.content.Context
import java.time.LocalDate

/**
 * Counts the network fetches of lyrics per day against a fixed daily limit. Cache hits are not
 * counted; the count starts again on a new day.
 */
class UsageTracker private constructor(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun canFetch(): Boolean = todayCount() < DAILY_LIMIT

    fun getRemainingFetches(): Int = (DAILY_LIMIT - todayCount()).coerceAtLeast(0)

    fun recordFetch() {
        prefs.edit()
            .putString(KEY_DATE, today())
            .putInt(KEY_COUNT, todayCount() + 1)
            .apply()
    }

    private fun todayCount(): Int =
        if (prefs.getString(KEY_DATE, null) == today()) prefs.getInt(KEY_COUNT, 0) else 0

    private fun today(): String = LocalDate.now().toString()

    companion object {
        const val DAILY_LIMIT = 20
        private const val PREFS_NAME = "usage_tracker"
        private const val KEY_DATE = "fetch_date"
        private const val KEY_COUNT = "fetch_count"

        @Volatile
        private var instance: UsageTracker? = null

        fun getInstance(context: Context): UsageTracker {
            return instance ?: synchronized(this) {
                instance ?: UsageTracker(context.applicationContext).also { instance = it }
            }
        }
    }
}
