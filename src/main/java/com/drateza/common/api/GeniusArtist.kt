package com.drateza.common.api

// Data models for GeniusLyrics API
data class GeniusArtist(val name: String?)
