package com.drateza.app.ui

/**
 * The no-argument function that onClick expects; each call finishes the activity.
 */
internal class AboutScreenBackAction(private val activity: AboutActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
