/*
 * Wraps one Genius search hit; result is nullable.
 */
package com.drateza.common.api

data class GeniusHit(val result: GeniusResult?)
