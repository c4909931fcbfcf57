package com.drateza.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * No receiver scope, so this fits any plain composable slot, such as a title.
 */
private val lambda1 = @Composable {
                    Text(
                        "🎉 Party Mode", color = Color.White, fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

private val lambda2 = @Composable {
                            // Accessibility services read "Back" aloud. The white tint overrides
                            // the inherited content colour.
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = "Back",
                                tint = Color.White
                            )
                        }
