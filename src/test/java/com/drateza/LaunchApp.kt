package com.drateza

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not a test, and not in the test run): starts the stub lyrics server, launches the app
 * from its launcher activity as Android would, follows the screen it opens, prints that screen's
 * texts and writes a screenshot to target/screenshot.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        startStubServer()
        val launcher = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)!!
        var scenario: ActivityScenario<Activity> = ActivityScenario.launch(launcher)
        // A launcher that hands on to another screen and finishes: that screen is the one shown.
        generateSequence { org.robolectric.Shadows.shadowOf(appContext as android.app.Application).nextStartedActivity }
            .lastOrNull()?.let { next -> scenario = ActivityScenario.launch(Intent(next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        compose.waitForIdle()
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        println("Screen: ${activity!!::class.java.simpleName}")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        runCatching {
            val view = activity!!.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshot.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }.onFailure { println("No screenshot: $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
