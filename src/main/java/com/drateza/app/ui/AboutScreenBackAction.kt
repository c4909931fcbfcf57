package com.drateza.app.ui

import kotlin.jvm.internal.Lambda

/**
 * Arity 0 matches the no-argument type onClick expects; each call finishes the activity.
 */
internal class AboutScreenBackAction(private val activity: AboutActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
