/*
 * Renders only the close label of the given AppStrings, as a plain Material 3 Text.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zennemex.english.practice.ui.i18n.AppStrings

@Composable
internal fun DismissButtonText(strings: AppStrings) {
    Text(strings.closeLabel)
}
