/*
 * Shows the message of a caught exception as a short "Error:" toast over the activity.
 */
package com.drateza.app.ui

import android.widget.Toast

class FetchErrorToast(
    private val activity: MainActivity,
    private val e: Exception,
) {
    fun show() {
        Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
