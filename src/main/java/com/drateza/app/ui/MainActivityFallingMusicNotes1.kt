/*
 * Draws noteCount music symbols falling down a box as a looping backdrop. Each note picks a random
 * column, start delay, fall duration and size once, then an infinite transition moves it from
 * above the top edge to below the bottom while fading its white text in. It must run in a
 * BoxWithConstraints scope, because it reads that box's pixel constraints.
 */
package com.drateza.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlin.random.Random

private class MainActivityFallingMusicNotes1(private val noteCount: Int,private val musicNotes: List<String>) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Pixel bounds, not dp; an unbounded constraint would give Int.MAX_VALUE here.
        val boxWidth = constraints.maxWidth
        val boxHeight = constraints.maxHeight
        (0 until noteCount).forEach { noteIndex ->
            // Create randomized values for each note
            val horizontalPosition = remember { Random.nextFloat() }
            // Delay 0 to 5999 ms staggers the notes so they don't all start falling together.
            val initialDelay = remember { Random.nextInt(0, 6000) }
            // Fall time 10000 to 17999 ms; a shorter time makes a faster note.
            val duration = remember { Random.nextInt(10000, 18000) }
            val fontSize = remember {
                Random.nextInt(18, 32)
            }
            // musicNotes must not be empty, or the modulo throws; with 3 symbols, note 4 takes
            // symbol 1.
            val noteSymbol = remember { musicNotes[noteIndex % musicNotes.size] }

            val transition = rememberInfiniteTransition("note_$noteIndex")

            // Animate vertical position
            val offsetY = transition.animateFloat(
                initialValue = -100f,
                targetValue = boxHeight + 100f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = duration,
                        delayMillis = initialDelay,
                        easing = LinearEasing
                    ),
                    repeatMode = RepeatMode.Restart
                ),
                label = "y_$noteIndex"
            )
            // Fraction times width, e.g. 0.5 of 1080 px gives x = 540.
            val startX = (boxWidth * horizontalPosition).toInt()

            // Animate opacity with keyframes
            val alphaAnimation = transition.animateFloat(
                initialValue = 0f,
                targetValue = 0.2f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        // With no keyframe entries, alpha ramps from 0 to 0.2 over the whole
                        // duration with no delay, so its cycle is not tied to the fall.
                        durationMillis = duration
                    },
                    repeatMode = RepeatMode.Restart
                ),
                label = "alpha_$noteIndex"
            )

            Text(
                text = noteSymbol,
                modifier = Modifier.offset {
                    // Reading offsetY inside the lambda moves the note at placement time, without
                    // recomposing the Text on each frame.
                    IntOffset(startX, offsetY.value.toInt())
                },
                color = Color.White.copy(alpha = alphaAnimation.value),
                fontSize = fontSize.sp
            )
        }
    }
}
