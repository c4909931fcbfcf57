package com.drateza.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Song title over its artist, for a top bar's title slot. */
internal class TopBarTitle(private val title: String, private val artist: String) {
    @Composable
    operator fun invoke() {
        Column {
            Text(text = title, color = Color.White, style = MaterialTheme.typography.titleMedium)
            Text(text = artist, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Back arrow that finishes the activity. */
internal class BackNavigationIcon(private val activity: ComponentActivity) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = activity::finish) {
            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
    }
}

/** The translate button's content: TranslationStatusIcon over the shared translation states. */
internal class TranslateIconContent(private val isTranslating: MutableState<Boolean>, private val isTranslated: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        TranslationStatusIcon(isTranslating.value, isTranslated.value)
    }
}

/** A plain dark screen: a top bar with its title and the back arrow over the content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TitledScaffold(activity: ComponentActivity, title: String, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackNavigationIcon(activity)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
            )
        },
        containerColor = DarkBackground,
        content = content
    )
}

private val DarkBackground = Color(0xFF0D0D1A)
