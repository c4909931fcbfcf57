/*
 * Responds to a theme change by refreshing the overlay's appearance.
 */
package com.drateza.app.service

internal fun DrateZaService.applyThemeUpdate() {
    updateOverlayAppearance()
}
