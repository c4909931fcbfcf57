/*
 * Adapts a per-item content type function to index-based list lookup.
 */
package com.drateza.app.ui

import com.drateza.common.local.CachedLyrics

internal fun ItemContentType(contentType: (CachedLyrics) -> Any?, items: List<CachedLyrics>): (Int) -> Any? =
    { index -> contentType(items[index]) }
