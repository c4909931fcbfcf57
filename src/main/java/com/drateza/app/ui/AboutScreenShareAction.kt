package com.drateza.app.ui

/**
 * The no-argument onClick function; the activity performs the share.
 */
internal class AboutScreenShareAction(private val activity: AboutActivity) : () -> Unit {
    override fun invoke() {
        activity.shareApp()
    }
}
