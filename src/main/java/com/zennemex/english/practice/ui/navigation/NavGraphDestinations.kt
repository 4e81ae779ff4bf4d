/*
 * Holds the composable content lambdas for the navigation graph's destinations; each lambda
 * ignores its back stack entry and draws one screen that takes no arguments.
 */
package com.zennemex.english.practice.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.zennemex.english.practice.ui.orientation.OrientationScreen
import com.zennemex.english.practice.ui.settings.SettingsScreen

internal object NavGraphDestinations {
  internal val orientationContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OrientationScreen()
  }

  internal val settingsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen()
  }
}
