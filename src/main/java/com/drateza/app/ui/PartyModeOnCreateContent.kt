/*
 * Composable content that renders the activity's PartyModeScreen.
 */
package com.drateza.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun PartyModeOnCreateContent(
    activity: PartyModeActivity
) {
    activity.PartyModeScreen()
}
