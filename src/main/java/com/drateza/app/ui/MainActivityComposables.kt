package com.drateza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Row-scoped, so it can fill a RowScope slot such as a Material3 Button's content. The FF alpha
 * byte keeps the colour opaque.
 */
private val lambda1: @Composable RowScope.() -> Unit = {
            Text(
                text = "Trouble with permissions? See Guide",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF93C5FD)
            )
        }

/**
 * With no colour set, the text follows the content colour of the enclosing slot.
 */
private val lambda2: @Composable RowScope.() -> Unit = {
            Text(
                text = "Grant",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }

/**
 * Same white text and 8 dp by 4 dp padding as lambda4.
 */
private val lambda3: @Composable ColumnScope.() -> Unit = {
                Text(
                    "🎉 Party Mode",
                    color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }

private val lambda4: @Composable ColumnScope.() -> Unit = {
                Text(
                    "📺 Cast to TV",
                    color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }
