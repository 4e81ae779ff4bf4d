/*
 * Picks one of two fixed Material 3 color schemes according to the system dark-mode setting, and
 * wraps the given content in it.
 */
package com.zennemex.english.practice.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only primary and secondary are set, so every other color role keeps the Material 3 default of
 * its light or dark scheme.
 */
private val LightColors = lightColorScheme(primary = Color(0xFF3F51B5), secondary = Color(0xFF00897B))
private val DarkColors = darkColorScheme(primary = Color(0xFF9FA8DA), secondary = Color(0xFF80CBC4))

/** The app's Material 3 theme: indigo primary, teal secondary, following the system's dark mode. */
@Composable
fun OPIcTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors, content = content)
}
