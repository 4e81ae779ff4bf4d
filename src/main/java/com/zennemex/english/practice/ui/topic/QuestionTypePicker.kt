package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.i18n.QuestionTypes

/** The English type names QuestionTypes translates; the data stores these. */
private val questionTypeNames = listOf(
    "Warm-up", "Basic", "Level Check 1", "Level Check 2", "Role-play", "Role-play 1", "Role-play 2",
    "Past Experience", "Description", "Topic Break", "Habit/Routine", "Self Intro", "Comparison/Issue"
)

/** Picks a question type; shown in the display language, handed back under its English name. */
@Composable
fun QuestionTypePicker(selected: String, onSelected: (String) -> Unit) {
    // The button shows the stored type in the display language. A stored type missing from
    // questionTypeNames still shows but has no menu entry.
    val lang = AppLanguage.currentDisplay
    Column {
        Text(LocalAppStrings.current.questionTypeLabel, style = MaterialTheme.typography.labelLarge)
        // Options are English names. Only their labels are localized, so onSelected receives the
        // English name.
        PickerDropdown(QuestionTypes.localized(selected, lang), questionTypeNames, { QuestionTypes.localized(it, lang) }, onSelected)
    }
}
