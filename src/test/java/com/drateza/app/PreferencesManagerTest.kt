/*
 * Checks that PreferencesManager setters update their observable values at once and persist them,
 * so a fresh instance built after resetSingletons reads the same values back. It also checks that
 * a stored overlay position string with no matching OverlayPosition loads as CENTER. Each test
 * starts from resetSingletons, so getInstance builds a new manager.
 */
package com.drateza.app

import android.content.Context
import com.drateza.app.data.PreferencesManager
import com.drateza.app.data.PreferencesManager.OverlayPosition
import com.drateza.appContext
import com.drateza.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {
    @Before fun reset() = resetSingletons()

    @Test
    fun settersStoreAndTheirFlowsFollow() {
        val prefs = PreferencesManager.getInstance(appContext)
        // 18f is the font size a fresh manager reports before any setter runs.
        assertEquals(18f, prefs.fontSize.value)
        prefs.setFontSize(24f)
        prefs.setLineCount(5)
        prefs.setThemeColor("blue")
        prefs.setAutoHide(true)
        prefs.setSyncOffset(-300)
        prefs.setOverlayPosition(OverlayPosition.TOP)
        prefs.setOnboardingCompleted(true)
        assertEquals(24f, prefs.fontSize.value)
        assertEquals(5, prefs.lineCount.value)
        assertEquals(true, prefs.autoHide.value)
        assertEquals(-300L, prefs.syncOffset.value)

        // Dropping the singleton forces getInstance to build a new manager, so the assertions
        // below read what was stored rather than the in-memory values.
        resetSingletons()
        val reloaded = PreferencesManager.getInstance(appContext)
        assertEquals(24f, reloaded.fontSize.value)
        assertEquals("blue", reloaded.themeColor.value)
        assertEquals(OverlayPosition.TOP, reloaded.overlayPosition.value)
        assertEquals(true, reloaded.hasCompletedOnboarding())
    }

    @Test
    fun anUnknownStoredPositionFallsBackToCenter() {
        // Writes straight into the preferences file before the manager exists, so its first load
        // sees "LEFT", which matches no OverlayPosition; commit writes synchronously, so the value
        // is in place before getInstance runs.
        appContext.getSharedPreferences("floatbeats_prefs", Context.MODE_PRIVATE).edit()
            .putString("overlay_position", "LEFT").commit()
        assertEquals(OverlayPosition.CENTER, PreferencesManager.getInstance(appContext).overlayPosition.value)
    }
}
