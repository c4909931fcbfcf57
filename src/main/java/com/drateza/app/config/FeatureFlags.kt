package com.drateza.app.config

/**
 * Feature flags for easy enabling/disabling of app features
 * Change these values to control what users can access
 */
object FeatureFlags {
    
    /**
     * Enable/disable Contribute to FloatBeats feature
     */
    const val CONTRIBUTE_ENABLED = true
    
    /**
     * Enable/disable Party Mode feature
     */
    const val PARTY_MODE_ENABLED = true
    
    /**
     * Enable/disable Karaoke Mode feature
     */
    const val KARAOKE_ENABLED = true
    
    /**
     * Enable/disable Monetization features (Ads and Premium)
     */
    const val MONETIZATION_ENABLED = false
    
    /**
     * Check if premium is unlocked (currently always true)
     */
    fun isPremiumUnlocked(): Boolean {
        // Returns true whatever MONETIZATION_ENABLED holds, so premium stays open even if
        // monetization is switched on.
        return true // Always unlocked
    }
    
    /**
     * Check if ads should be shown
     * Only shows if monetization is enabled
     */
    fun shouldShowAds(): Boolean {
        // Ads follow the monetization flag alone; while it is false, no ads are shown.
        return MONETIZATION_ENABLED
    }
}
