/*
 * Ignores each emitted integer and only refreshes the service's overlay appearance.
 */
package com.drateza.app.service

import kotlinx.coroutines.flow.FlowCollector

class IntPreferenceCollector(
    private val service: DrateZaService,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        service.updateOverlayAppearance()
    }
}
