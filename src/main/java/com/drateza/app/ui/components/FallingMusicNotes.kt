/*
 * Draws fifteen note glyphs that fall through the whole available area in endless loops, as a
 * faint white background. Each note picks its horizontal fraction, delay, duration and size once
 * and keeps them across recompositions with remember. One infinite transition per note drives a
 * linear fall and an alpha fade that share the same duration and delay, so they stay in step.
 */
package com.drateza.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlin.random.Random

@Composable
fun FallingMusicNotes() {
    val notes = listOf("♪", "♫", "🎵", "🎶", "♪", "♫")

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val screenWidth = constraints.maxWidth
        val screenHeight = constraints.maxHeight

        // Create 15 randomly positioned and animated notes
        repeat(15) { index ->
            val startX = remember { Random.nextFloat() }
            val startDelay = remember { Random.nextInt(0, 6000) }
            // Each note falls at its own constant speed; with 1800 px of height the travel is 2000
            // px, so a 10000 ms duration gives 200 px per second.
            val duration = remember { Random.nextInt(10000, 18000) }
            val fontSize = remember { Random.nextInt(18, 32) }
            // The index modulo 6 cycles through the list, so index 7 gets "♫".
            val noteEmoji = remember { notes[index % notes.size] }

            val infiniteTransition = rememberInfiniteTransition(label = "note_$index")

            // The travel runs from 100 px above the top to 100 px past maxHeight, both in pixels,
            // so each glyph enters and leaves out of view.
            val yPos by infiniteTransition.animateFloat(
                initialValue = -100f,
                targetValue = screenHeight.toFloat() + 100f,
                animationSpec = infiniteRepeatable(
                    animation = tween(duration, startDelay, LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "y_$index"
            )

            val alpha by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 0.2f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        this.durationMillis = duration
                        // Delayed like the fall, so both cycles last duration plus startDelay.
                        this.delayMillis = startDelay
                        0f at 0
                        // Fade in over the first 15% and out over the last 15%: with duration
                        // 10000, alpha reaches 0.2 at 1500 ms, holds until 8500 and returns to 0
                        // at 10000.
                        0.2f at (duration * 0.15).toInt()
                        0.2f at (duration * 0.85).toInt()
                        0f at duration
                    },
                    repeatMode = RepeatMode.Restart
                ),
                label = "alpha_$index"
            )

            Text(
                text = noteEmoji,
                modifier = Modifier.offset {
                    // startX in [0, 1) is scaled to the pixel width, so 0.5 on 1080 px gives x
                    // 540. yPos is read inside this lambda.
                    IntOffset(
                        (startX * screenWidth).toInt(),
                        yPos.toInt()
                    )
                },
                color = Color.White.copy(alpha = alpha),
                fontSize = fontSize.sp
            )
        }
    }
}
