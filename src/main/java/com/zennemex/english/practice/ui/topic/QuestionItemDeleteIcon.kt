/*
 * Draws a small, faded delete icon whose accessibility description comes from the localized
 * strings passed in.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.ui.i18n.AppStrings

/**
 * 삭제 버튼 아이콘.
 */
@Composable
internal fun QuestionItemDeleteIcon(strings: AppStrings) {
    // Fixed at 16 dp and tinted with the surface-variant colour at half opacity, so it stays muted
    // beside the item text.
    Icon(
        Icons.Default.Delete, contentDescription = strings.deleteLabel,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
    )
}
