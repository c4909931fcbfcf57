package com.drateza.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * copy changes only the alpha, so the text stays white but is dimmed to 0.7.
 */
private val lambda1: @Composable RowScope.() -> Unit = {
            Text("Skip", color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
        }

private val lambda2: @Composable RowScope.() -> Unit = {
                Text("Get Started", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
