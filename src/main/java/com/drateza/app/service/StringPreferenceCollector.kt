/*
 * Reacts to every emitted string setting by refreshing the overlay's appearance, discarding the
 * value.
 */
package com.drateza.app.service

import kotlinx.coroutines.flow.FlowCollector

class StringPreferenceCollector(
    private val service: DrateZaService,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        service.updateOverlayAppearance()
    }
}
