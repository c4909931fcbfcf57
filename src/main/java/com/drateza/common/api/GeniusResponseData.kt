/*
 * Holds the section list of a Genius multi-search response.
 */
package com.drateza.common.api

data class GeniusResponseData(val sections: List<GeniusSection>?)
