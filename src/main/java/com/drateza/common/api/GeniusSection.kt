/*
 * One search section, with its type and its hits, both nullable.
 */
package com.drateza.common.api

data class GeniusSection(val type: String?, val hits: List<GeniusHit>?)
