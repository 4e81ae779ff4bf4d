/*
 * Draws one card of a question list, with its text picked by the app's question display mode. Two
 * state holders, one for the practice language and one for the display language, start from the
 * stored text. A LaunchedEffect raises a translating flag and passes both holders and the flag to
 * questionItemAutoTranslate. The main line shows the display text in display mode and the practice
 * text in the other modes. Outside practice and display modes, an italic second line adds the
 * display text when it differs. The card and its two icon buttons each call their own callback.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.i18n.QuestionTypes
import com.zennemex.english.practice.ui.theme.OrangeUnpracticed
import com.zennemex.english.practice.ui.theme.greenPracticed

/**
 * One row of a topic's question list: id, type, text in the question display mode, status, and
 * edit and delete buttons.
 */
@Composable
fun QuestionItem(question: Question, onClick: () -> Unit, onEditClick: () -> Unit, onDeleteClick: () -> Unit) {
    val strings = LocalAppStrings.current
    val context = LocalContext.current
    val mode = AppLanguage.questionDisplayMode
    val practiceLang = AppLanguage.currentPractice
    val displayLang = AppLanguage.currentDisplay
    // Both start as the English text, which stays when a translation fails.
    val practiceText = remember(question.questionText, practiceLang) { mutableStateOf(question.questionText) }
    val displayText = remember(question.questionText, displayLang) { mutableStateOf(question.questionText) }
    // It has no keys, so the flag outlives changes of question or language; each effect run sets
    // it to true before translating.
    val translating = remember { mutableStateOf(false) }
    // Any change to the row's id, text, mode or either language cancels the running effect and
    // starts a new one.
    LaunchedEffect(question.id, question.questionText, mode, practiceLang, displayLang) {
        translating.value = true
        questionItemAutoTranslate(mode, practiceLang, context, question, displayLang, practiceText, displayText, translating)
    }
    // For example, in MODE_DISPLAY a question shows its display-language text, and in every other
    // mode it shows its practice-language text.
    val mainText = if (mode == AppLanguage.MODE_DISPLAY) displayText.value else practiceText.value
    // Bilingual adds the display-language line under the practice text when they differ.
    val secondText = if (mode == AppLanguage.MODE_PRACTICE || mode == AppLanguage.MODE_DISPLAY) null
        else displayText.value.takeIf { it != mainText }

    // Taps on the edit and delete buttons are handled by those buttons, and a tap anywhere else on
    // the card calls onClick.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank questionId falls back to "#" and the numeric id, so id 42 with no
                    // questionId shows "#42".
                    Text(question.questionId.ifBlank { "#${question.id}" }, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    Spacer(Modifier.width(8.dp))
                    // The type label always uses the display language, whatever the mode.
                    Text(QuestionTypes.localized(question.questionType, displayLang),
                        color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelMedium)
                }
                Text(mainText, style = MaterialTheme.typography.bodyLarge)
                secondText?.let {
                    Text(it, fontStyle = FontStyle.Italic, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
                // The hourglass line stays visible as long as translating holds true.
                if (translating.value) {
                    Text("⏳ ${strings.translatingLabel}", style = MaterialTheme.typography.bodySmall)
                }
                // Practiced questions get the green status line and all others the orange one.
                if (question.isPracticed) QuestionItemStatusText(strings.statusPracticed, greenPracticed)
                else QuestionItemStatusText(strings.statusUnpracticed, OrangeUnpracticed)
            }
            IconButton(onClick = onEditClick) { QuestionItemEditIcon(strings) }
            IconButton(onClick = onDeleteClick) { QuestionItemDeleteIcon(strings) }
        }
    }
}
