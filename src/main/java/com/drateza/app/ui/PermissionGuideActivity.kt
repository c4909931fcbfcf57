package com.drateza.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.drateza.app.ui.theme.DrateZaTheme

/**
 * Standalone activity for guiding users through the permission steps.
 */
class PermissionGuideActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DrateZaTheme {
                // Closing the guide only finishes this activity, returning to whatever screen
                // launched it.
                PermissionGuideScreen(onFinish = { finish() })
            }
        }
    }
}
