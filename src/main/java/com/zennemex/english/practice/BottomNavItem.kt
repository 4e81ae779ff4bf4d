/*
 * Pairs a navigation route with the label text and vector icon shown for it.
 */
package com.zennemex.english.practice

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(val route: String, val label: String, val icon: ImageVector)
