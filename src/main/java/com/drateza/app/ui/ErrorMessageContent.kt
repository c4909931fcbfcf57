/*
 * Renders the current error text in a light red, padded Text inside a column, reading it from
 * shared state so that a new message redraws it.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ErrorMessageContent(val errorMessage: MutableState<String?>) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Call this only while errorMessage holds a non-null value, because the !! throws on null.
        Text(errorMessage.value!!, modifier = Modifier.padding(16.dp), color = Color(0xFFFCA5A5))
    }
}
