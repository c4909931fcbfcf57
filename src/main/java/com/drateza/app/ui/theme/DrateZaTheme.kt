package com.drateza.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark indigo scheme of the screens: indigo accents over deep blue backgrounds, white text.
 */
private val DrateZaColors = darkColorScheme(
    primary = Color(0xFF6366F1),
    onPrimary = Color.White,
    secondary = Color(0xFF818CF8),
    onSecondary = Color.White,
    background = Color(0xFF0F172A),
    onBackground = Color.White,
    surface = Color(0xFF1E1B4B),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF312E81),
    onSurfaceVariant = Color(0xFFE2E8F0)
)

@Composable
fun DrateZaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DrateZaColors, content = content)
}
