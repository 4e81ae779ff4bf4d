package com.zennemex.english.practice.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.zennemex.english.practice.ui.orientation.OrientationScreen
import com.zennemex.english.practice.ui.settings.SettingsScreen

internal object ComposableSingletonsNavGraphKt {
  /**
   * Built once and reused, so the destination lambda is not rebuilt on each recomposition.
   */
  internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OrientationScreen()
  }

  internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen()
  }
}
