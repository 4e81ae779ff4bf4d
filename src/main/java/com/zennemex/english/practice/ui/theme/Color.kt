package com.zennemex.english.practice.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Fixed light-theme values; the composable getters below choose per theme and fall back to these.
 */
val GreenSuccess = Color(0xFF2E7D32)
val OnGreenSuccess = Color(0xFFFFFFFF)
val OrangeUnpracticed = Color(0xFFEF6C00)

/** A practiced or correct item; lighter on a dark background so it stays readable. */
val greenPracticed: Color
    @Composable get() = if (isSystemInDarkTheme()) Color(0xFF81C784) else Color(0xFF2E7D32)

/** Background of a corrected span; its text uses [onGreenSuccess]. */
val greenSuccess: Color
    @Composable get() = if (isSystemInDarkTheme()) Color(0xFF1B5E20) else GreenSuccess

/**
 * White in both themes, unlike the two theme-dependent colors above.
 */
val onGreenSuccess: Color
    @Composable get() = OnGreenSuccess
