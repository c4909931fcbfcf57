/*
 * Click action that opens ContactActivity from the About activity with an explicit Intent.
 */
package com.drateza.app.ui

import android.content.Intent

internal class AboutScreenContactAction(private val activity: AboutActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, ContactActivity::class.java))
    }
}
