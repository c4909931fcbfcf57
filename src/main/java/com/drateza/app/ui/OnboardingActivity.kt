/*
 * Shows the onboarding screen behind a splash screen that stays up for about two seconds, then
 * hands off to MainActivity. The splash is released by a coroutine that flips a flag the splash
 * condition reads. Finishing or skipping onboarding both go through navigateToMain, which records
 * completion in PreferencesManager, opens MainActivity with a marker extra and closes this
 * activity.
 */
package com.drateza.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.drateza.app.data.PreferencesManager
import com.drateza.app.ui.theme.DrateZaTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnboardingActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library needs installSplashScreen to run before super.onCreate, so
        // this order must stay.
        val splashScreen = installSplashScreen()
        var keepSplashScreen = true
        splashScreen.setKeepOnScreenCondition { keepSplashScreen } // keep splash for 2s
        super.onCreate(savedInstanceState)

        // Tied to lifecycleScope, so the delay is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            delay(2000)
            keepSplashScreen = false
        }

        setContent {
            DrateZaTheme {
                OnboardingScreen(
                    onFinish = { navigateToMain() },
                    onSkip = { navigateToMain() }
                )
            }
        }
    }

    private fun navigateToMain() {
        // Skip takes this path too, so skipping still marks onboarding as completed.
        PreferencesManager.getInstance(this).setOnboardingCompleted(true)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("FROM_ONBOARDING", true)
        startActivity(intent)
        // Finishing removes onboarding from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
