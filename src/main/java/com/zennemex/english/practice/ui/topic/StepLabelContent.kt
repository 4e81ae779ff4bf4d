/*
 * Shows a step label as small, medium-weight text with 8dp horizontal and 4dp vertical padding.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun StepLabelContent(stepLabel: String) {
    // In Material, onTertiaryContainer is the color for content shown on a tertiaryContainer
    // surface, so this label suits that background.
    Text(
        stepLabel,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
