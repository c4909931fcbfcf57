/*
 * Turns a shared pulse scale state into a graphics-layer block that scales both axes.
 */
package com.drateza.app.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class PulseGraphicsLayer(
    private val pulseScale: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Both axes get the same factor, so a pulse of 1.0 renders at 110% size.
        graphicsLayer.scaleX = pulseScale.value * 1.1f
        graphicsLayer.scaleY = pulseScale.value * 1.1f
    }
}
