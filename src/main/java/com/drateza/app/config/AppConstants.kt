/*
 * Holds compile-time strings for the app's displayed name, its version label, and its website and
 * download addresses.
 */
package com.drateza.app.config

/**
 * Application constants
 */
object AppConstants {
    
    // App Info
    const val APP_NAME = "FloatBeats"
    const val APP_VERSION = "1.0.0"
    
    // Website
    const val WEBSITE_URL = "https://www.overlay-app.example"
    const val DOWNLOAD_URL = "https://www.overlay-app.example/#download"
}
