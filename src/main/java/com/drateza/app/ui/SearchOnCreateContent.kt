/*
 * Compose entry that renders the activity's SearchScreen composable through an invokable wrapper.
 */
package com.drateza.app.ui

import androidx.compose.runtime.Composable

class SearchOnCreateContent(
    private val activity: SearchActivity,
) {
    @Composable
    operator fun invoke() {
        activity.SearchScreen()
    }
}
