/*
 * Shows a question's type as a small semibold label, translated into the current display language
 * through QuestionTypes. The text is coloured for a tertiary container, and its padding gives the
 * badge its inner spacing around the label.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.QuestionTypes

/** Question type in the display language, inside the card's tertiary badge */
@Composable
internal fun QuestionTypeBadge(question: Question) {
    Text(
        text = QuestionTypes.localized(question.questionType, AppLanguage.currentDisplay),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
    )
}
