/*
 * Shows the result of a grammar check inside a column no taller than 400 dp. While the check is
 * loading it shows a spinner and a status label. Otherwise it shows either a success row or the
 * corrected text with its marked corrections highlighted. The caller owns the three MutableState
 * holders, and reading their values during composition makes the panel recompose whenever the
 * caller changes them.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.ui.theme.greenPracticed
import com.zennemex.english.practice.ui.theme.greenSuccess
import com.zennemex.english.practice.ui.theme.onGreenSuccess

/**
 * Holds the state the panel reads: the loading flag, the checked text with its correction markers,
 * and the learner's current answer.
 */
internal class GrammarFeedbackContent(
    private val fixGrammarLoading: MutableState<Boolean>,
    private val strings: AppStrings,
    private val fixGrammarResult: MutableState<String>,
    private val answerFieldValue: MutableState<TextFieldValue>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.heightIn(max = 400.dp)) {
            if (fixGrammarLoading.value) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    Text(strings.checkingGrammar, style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // Corrections are wrapped in [[...]]; without the markers the text is compared to the answer
                val cleanResult = fixGrammarResult.value.replace("[[", "").replace("]]", "")
                if (cleanResult.trim() == answerFieldValue.value.text.trim()) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                        Icon(Icons.Default.CheckCircle, null, Modifier.size(32.dp), tint = greenPracticed)
                        Spacer(Modifier.width(8.dp))
                        Text("No grammar errors found!", color = greenPracticed, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    Text("Highlighted parts are corrections:", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(8.dp))
                    val annotatedString: AnnotatedString = buildAnnotatedString {
                        // The non-greedy group makes "[[a]] b [[c]]" produce two matches rather
                        // than one spanning both. Because the dot does not match a line break, a
                        // marker split across lines stays as literal text.
                        val regex = Regex("\\[\\[(.*?)\\]\\]")
                        var lastIndex = 0
                        for (match in regex.findAll(fixGrammarResult.value)) {
                            // Appends the unmarked text between the end of the previous match and
                            // the start of this one.
                            append(fixGrammarResult.value.substring(lastIndex, match.range.first))
                            withStyle(SpanStyle(color = onGreenSuccess, fontWeight = FontWeight.Bold, background = greenSuccess)) {
                                append(match.groupValues[1])
                            }
                            // The range end is inclusive, so adding one moves past the closing
                            // brackets: in "I [[went]]" the match covers 2..9 and lastIndex
                            // becomes 10.
                            lastIndex = match.range.last + 1
                        }
                        // Appends whatever follows the last match, or the whole string when
                        // nothing matched.
                        append(fixGrammarResult.value.substring(lastIndex))
                    }
                    // Scrolling keeps long corrected text readable within the column's 400 dp
                    // height limit.
                    Text(annotatedString, modifier = Modifier.verticalScroll(rememberScrollState()), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
