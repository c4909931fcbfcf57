package com.drateza.app.ui

import kotlin.jvm.internal.Lambda

/**
 * Arity 0 matches the no-argument onClick type; the activity performs the share.
 */
internal class AboutScreenShareAction(private val activity: AboutActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        activity.shareApp()
    }
}
