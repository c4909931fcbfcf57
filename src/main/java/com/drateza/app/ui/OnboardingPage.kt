/*
 * Holds the four text fields that describe a single onboarding page.
 */
package com.drateza.app.ui

data class OnboardingPage(
    val emoji: String,
    val title: String,
    val subtitle: String,
    val description: String
)
