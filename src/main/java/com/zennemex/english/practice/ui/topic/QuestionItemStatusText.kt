/*
 * Renders a short status label in a colour chosen by the caller.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 상태 라벨 텍스트.
 */
@Composable
internal fun QuestionItemStatusText(statusText: String, statusColor: Color) {
    // Padding of 8 dp horizontally and 4 dp vertically surrounds semibold small-label type; only
    // the text and colour vary per call.
    Text(
        statusText,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusColor, fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall
    )
}
