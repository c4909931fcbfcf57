package com.drateza

import androidx.test.core.app.ApplicationProvider
import android.content.Context

/** Robolectric keeps one class loader for a run: the app's singletons are cleared between tests. */
fun resetSingletons() {
    listOf(
        "com.drateza.app.data.PreferencesManager" to "instance",
        "com.drateza.common.local.LyricsDatabase" to "INSTANCE",
        "com.drateza.common.repository.LyricsRepository" to "INSTANCE",
        "com.drateza.common.util.UsageTracker" to "instance",
        "com.drateza.app.translation.TranslationManager" to "instance",
    ).forEach { (name, field) ->
        runCatching { Class.forName(name).getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()
