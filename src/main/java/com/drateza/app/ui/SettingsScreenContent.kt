/*
 * Draws the settings screen as an object that Compose calls with the padding from its surrounding
 * layout. The caller passes in read-only State handles, and their current values are read during
 * composition, so a change to any of them recomposes the controls that show it. User edits go back
 * out through callbacks built by onAutoHideChange and similar functions, each given the activity.
 * Sections, switches, sliders, the position picker and the about rows are composables reached
 * through the activity. The sync offset is the one value collected here from the activity's
 * preferences manager instead of being passed in.
 */
package com.drateza.app.ui

import android.content.Intent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.config.AppConstants
import com.drateza.app.data.PreferencesManager
import com.drateza.app.ui.components.FallingMusicNotes

class SettingsScreenContent(
    private val scrollState: ScrollState,
    private val activity: SettingsActivity,
    private val fontSize: State<Float>,
    private val lineCount: State<Int>,
    private val transparency: State<Int>,
    private val themeColor: State<String>,
    private val autoHide: State<Boolean>,
    private val updateFreq: State<Long>,
    private val position: State<PreferencesManager.OverlayPosition>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The gradient is applied before padding, so it fills the whole area, including the padded
        // edges. The children are then laid out inside the padding.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to Color(0xFF0D0D1A),
                            0.3f to Color(0xFF1A1A2E),
                            0.6f to Color(0xFF16213E),
                            1.0f to Color(0xFF0F0F23)
                        )
                    )
                )
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Emitted first inside the Box, so the Column that follows is drawn on top of the
            // falling notes.
            FallingMusicNotes()
            // verticalScroll comes before padding(16.dp), so the 16 dp inset scrolls along with
            // the content instead of staying fixed at the viewport edges.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                activity.SettingsSection(title = "Appearance") {
                    AppearanceSettings(
                        activity,
                        fontSize,
                        lineCount,
                        transparency,
                        themeColor
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                activity.SettingsSection(title = "Behavior") {
                    activity.SettingSwitch(
                        title = "Auto-hide when paused",
                        description = "Hide overlay when music is paused",
                        checked = autoHide.value,
                        onCheckedChange = onAutoHideChange(activity)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The slider gets the stored Long converted to a float. The label shows the
                    // stored value itself, so 300 reads "300ms" whatever position the slider thumb
                    // shows.
                    activity.SettingSlider(
                        title = "Update Frequency",
                        value = updateFreq.value.toFloat(),
                        range = 100f..500f,
                        onValueChange = onUpdateFrequencyChange(activity),
                        valueLabel = "${updateFreq.value}ms",
                        steps = 3
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Collected inside the Behavior section, so a change to the stored offset
                    // recomposes this slider and its label. This happens whether the change comes
                    // from this screen or from elsewhere.
                    val syncOffset by activity.prefsManager.syncOffset.collectAsState()
                    // The sign in the label works like this: 0 gives "+0ms", 1200 gives "+1200ms",
                    // and -300 gives "-300ms" because the minus comes from the number itself.
                    // Non-negative offsets are shown with an explicit plus sign
                    val offsetLabel = if (syncOffset >= 0) "+${syncOffset}ms" else "${syncOffset}ms"
                    // No steps argument is given, so the offset moves over the full range. That
                    // range reaches 5000 ms either way, five seconds ahead or behind.
                    activity.SettingSlider(
                        title = "Sync Calibration",
                        value = syncOffset.toFloat(),
                        range = -5000f..5000f,
                        onValueChange = onSyncOffsetChange(activity),
                        valueLabel = offsetLabel
                    )
                    Text(
                        text = "Adjust if lyrics are ahead or behind",
                        color = Color(0xFF94A3B8),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The picker marks whichever position the passed State currently holds. It
                    // highlights a new choice only after onPositionChange updates that state.
                    activity.PositionPicker(
                        selectedPosition = position.value,
                        onPositionSelected = onPositionChange(activity)
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                activity.SettingsSection(title = "Tools") {
                    // Uses an explicit Intent with the settings activity as the context, so
                    // SearchActivity opens directly without any intent resolution.
                    Button(
                        onClick = { activity.startActivity(Intent(activity, SearchActivity::class.java)) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
                    ) {
                        Text("Manual Lyrics Search")
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                activity.SettingsSection(title = "About") {
                    // The version text comes from AppConstants.APP_VERSION, so this row needs no
                    // change of its own when that constant changes.
                    activity.AboutItem(label = "Version", value = AppConstants.APP_VERSION)
                    Spacer(modifier = Modifier.height(12.dp))
                    activity.AboutItem(label = "Developer", value = "Acme Developers")
                }
                // The trailing 32 dp spacer keeps the About section from sitting flush against the
                // bottom when scrolled to the end.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
