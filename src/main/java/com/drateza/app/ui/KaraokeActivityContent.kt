/*
 * Adapts the activity's KaraokeScreen composable into a composable lambda object that can be
 * passed as content.
 */
package com.drateza.app.ui

import androidx.compose.runtime.Composable

class KaraokeActivityContent(
    private val activity: KaraokeActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.KaraokeScreen()
    }
}
