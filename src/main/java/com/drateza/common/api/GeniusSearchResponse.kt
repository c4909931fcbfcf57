/*
 * Top-level Genius search body; its response field holds the sections.
 */
package com.drateza.common.api

data class GeniusSearchResponse(val response: GeniusResponseData?)
