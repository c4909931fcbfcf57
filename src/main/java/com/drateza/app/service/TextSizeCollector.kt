/*
 * Applies each emitted float as the lyrics view's text size, in sp units.
 */
package com.drateza.app.service

import kotlinx.coroutines.flow.FlowCollector

class TextSizeCollector(
    private val service: DrateZaService,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        service.lyricsTextView?.textSize = value
    }
}
