/*
 * An image link with its quality label, both declared as non-null strings.
 */
package com.drateza.common.api

data class JioSaavnImage(val link: String, val quality: String)
