/*
 * Keeps the user's overlay settings in one private SharedPreferences file behind a process-wide
 * singleton obtained through getInstance. Each observable setting pairs a getter with a setter.
 * The getter reads the stored value or its default. The setter writes via apply, then pushes the
 * same value into a private MutableStateFlow that is exposed read-only. The flows are seeded once
 * from storage when the instance is built, so they stay in step only while writes go through these
 * setters. First-launch, onboarding and last-coordinate values have no flow and are read on
 * demand.
 */
package com.drateza.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manager for app preferences using SharedPreferences
 * Stores user settings like font size, theme, transparency, etc.
 */
class PreferencesManager private constructor(context: Context) {
    
    /**
     * Declared before the flow fields because Kotlin runs property initializers in order and each
     * flow's seed calls a getter that reads prefs; moving this below them would hit an
     * uninitialized field.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )
    
    /**
     * Seeded with the stored value, e.g. 18 when no font size was ever saved; StateFlow skips
     * equal values, so setting the same size again emits nothing.
     */
    private val _fontSize = MutableStateFlow(getFontSize())
    val fontSize: StateFlow<Float> = _fontSize
    
    private val _lineCount = MutableStateFlow(getLineCount())
    val lineCount: StateFlow<Int> = _lineCount
    
    private val _transparency = MutableStateFlow(getTransparency())
    val transparency: StateFlow<Int> = _transparency
    
    private val _themeColor = MutableStateFlow(getThemeColor())
    val themeColor: StateFlow<String> = _themeColor
    
    private val _autoHide = MutableStateFlow(getAutoHide())
    val autoHide: StateFlow<Boolean> = _autoHide
    
    private val _updateFrequency = MutableStateFlow(getUpdateFrequency())
    val updateFrequency: StateFlow<Long> = _updateFrequency
    
    private val _syncOffset = MutableStateFlow(getSyncOffset())
    val syncOffset: StateFlow<Long> = _syncOffset
    
    private val _overlayPosition = MutableStateFlow(getOverlayPosition())
    val overlayPosition: StateFlow<OverlayPosition> = _overlayPosition
    
    /**
     * Font size for overlay text
     */
    fun getFontSize(): Float = prefs.getFloat(KEY_FONT_SIZE, DEFAULT_FONT_SIZE)
    
    fun setFontSize(size: Float) {
        // apply writes to disk in the background, so the flow below updates before the write
        // finishes; no range check is made on size.
        prefs.edit().putFloat(KEY_FONT_SIZE, size).apply()
        _fontSize.value = size
    }
    
    /**
     * Number of lyric lines to show in overlay
     */
    fun getLineCount(): Int = prefs.getInt(KEY_LINE_COUNT, DEFAULT_LINE_COUNT)
    
    fun setLineCount(count: Int) {
        prefs.edit().putInt(KEY_LINE_COUNT, count).apply()
        _lineCount.value = count
    }
    
    /**
     * Background transparency
     */
    fun getTransparency(): Int = prefs.getInt(KEY_TRANSPARENCY, DEFAULT_TRANSPARENCY)
    
    fun setTransparency(transparency: Int) {
        prefs.edit().putInt(KEY_TRANSPARENCY, transparency).apply()
        _transparency.value = transparency
    }
    
    /**
     * Theme color name
     */
    fun getThemeColor(): String = prefs.getString(KEY_THEME_COLOR, DEFAULT_THEME_COLOR) ?: DEFAULT_THEME_COLOR
    
    fun setThemeColor(color: String) {
        prefs.edit().putString(KEY_THEME_COLOR, color).apply()
        _themeColor.value = color
    }
    
    /**
     * Auto-hide overlay
     */
    fun getAutoHide(): Boolean = prefs.getBoolean(KEY_AUTO_HIDE, DEFAULT_AUTO_HIDE)
    
    fun setAutoHide(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_HIDE, enabled).apply()
        _autoHide.value = enabled
    }
    
    /**
     * Update frequency
     */
    fun getUpdateFrequency(): Long = prefs.getLong(KEY_UPDATE_FREQ, DEFAULT_UPDATE_FREQ)
    
    fun setUpdateFrequency(frequency: Long) {
        prefs.edit().putLong(KEY_UPDATE_FREQ, frequency).apply()
        _updateFrequency.value = frequency
    }
    
    /**
     * Sync offset
     */
    fun getSyncOffset(): Long = prefs.getLong(KEY_SYNC_OFFSET, DEFAULT_SYNC_OFFSET)
    
    fun setSyncOffset(offset: Long) {
        prefs.edit().putLong(KEY_SYNC_OFFSET, offset).apply()
        _syncOffset.value = offset
    }
    
    /**
     * Overlay position preference
     */
    fun getOverlayPosition(): OverlayPosition {
        // getString is nullable in its signature, so the elvis keeps a non-null name even though a
        // default is passed.
        val value = prefs.getString(KEY_OVERLAY_POSITION, OverlayPosition.CENTER.name) 
            ?: OverlayPosition.CENTER.name
        // valueOf throws for any name outside the enum, e.g. a stored "LEFT", which then falls
        // back to CENTER.
        return try {
            OverlayPosition.valueOf(value)
        } catch (e: Exception) {
            OverlayPosition.CENTER
        }
    }
    
    fun setOverlayPosition(position: OverlayPosition) {
        // Stored by enum name, so renaming a constant makes earlier saved values resolve to
        // CENTER.
        prefs.edit().putString(KEY_OVERLAY_POSITION, position.name).apply()
        _overlayPosition.value = position
    }
    
    /**
     * Check if app is running for first time
     */
    fun isFirstLaunch(): Boolean = prefs.getBoolean(KEY_FIRST_LAUNCH, true)
    
    /**
     * The key is absent until this runs, so isFirstLaunch reports true; nothing here sets it back.
     */
    fun setFirstLaunchComplete() {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply()
    }
    
    /**
     * Last overlay position
     */
    fun getLastOverlayX(): Int = prefs.getInt(KEY_LAST_X, 0)
    
    /**
     * When nothing was saved, X reads 0 and Y reads -200.
     */
    fun getLastOverlayY(): Int = prefs.getInt(KEY_LAST_Y, -200)
    
    fun setLastOverlayPosition(x: Int, y: Int) {
        // Both coordinates go through one editor and one apply, so they are stored together.
        prefs.edit()
            .putInt(KEY_LAST_X, x)
            .putInt(KEY_LAST_Y, y)
            .apply()
    }
    
    /**
     * Onboarding completion
     */
    fun hasCompletedOnboarding(): Boolean = prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false)
    
    fun setOnboardingCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, completed).apply()
    }
    
    enum class OverlayPosition {
        TOP, CENTER, BOTTOM
    }
    
    companion object {
        /**
         * Renaming this file name would leave every earlier saved setting behind, and all getters
         * would return defaults.
         */
        private const val PREFS_NAME = "floatbeats_prefs"
        
        // Keys
        private const val KEY_FONT_SIZE = "font_size"
        private const val KEY_LINE_COUNT = "line_count"
        private const val KEY_TRANSPARENCY = "transparency"
        private const val KEY_THEME_COLOR = "theme_color"
        private const val KEY_AUTO_HIDE = "auto_hide"
        private const val KEY_UPDATE_FREQ = "update_frequency"
        private const val KEY_SYNC_OFFSET = "sync_offset"
        private const val KEY_OVERLAY_POSITION = "overlay_position"
        private const val KEY_FIRST_LAUNCH = "first_launch"
        private const val KEY_LAST_X = "last_x"
        private const val KEY_LAST_Y = "last_y"
        private const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        
        // Defaults
        private const val DEFAULT_FONT_SIZE = 18f
        private const val DEFAULT_LINE_COUNT = 3
        private const val DEFAULT_TRANSPARENCY = 90
        private const val DEFAULT_THEME_COLOR = "purple"
        private const val DEFAULT_AUTO_HIDE = false
        private const val DEFAULT_UPDATE_FREQ = 200L
        private const val DEFAULT_SYNC_OFFSET = 0L
        
        /**
         * Volatile makes the write done under the lock visible to threads taking the unlocked
         * first read in getInstance.
         */
        @Volatile
        private var instance: PreferencesManager? = null
        
        fun getInstance(context: Context): PreferencesManager {
            // The first check avoids locking once the instance is built; the second, inside the
            // lock, stops two racing callers from each creating one. Only the application context
            // is kept, and later calls ignore their context argument.
            return instance ?: synchronized(this) {
                instance ?: PreferencesManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
