/*
 * Draws a small edit icon, labelled for accessibility with the localized edit text.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.ui.i18n.AppStrings

/**
 * 수정 버튼 아이콘.
 */
@Composable
internal fun QuestionItemEditIcon(strings: AppStrings) {
    // Same 16 dp size as the delete icon, but tinted with the primary colour at 70% opacity,
    // making it more prominent than the delete icon's 50% surface-variant tint.
    Icon(
        Icons.Default.Edit, contentDescription = strings.editLabel,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
    )
}
