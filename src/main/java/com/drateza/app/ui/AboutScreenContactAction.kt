package com.drateza.app.ui

import android.content.Intent
import kotlin.jvm.internal.Lambda

/**
 * Explicit intent starting ContactActivity on top of the About screen.
 */
internal class AboutScreenContactAction(private val activity: AboutActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, ContactActivity::class.java))
    }
}
