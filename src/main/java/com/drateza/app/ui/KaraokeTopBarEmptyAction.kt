/*
 * Stateless no-op callback for places that require a click handler.
 */
package com.drateza.app.ui

object KaraokeTopBarEmptyAction : () -> Unit {
    override fun invoke() { }
}
