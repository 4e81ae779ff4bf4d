/*
 * Renders the add-question form from four MutableState holders owned by the caller and two
 * callbacks. On every recomposition it reads the holders' current values into the ID picker, the
 * type picker and the text field, and gives each of these a callback object built around the
 * matching holder. Because the values are read through .value, a change to any holder recomposes
 * the form and refreshes the add button's enabled flag. Cancel calls onDismiss directly, while add
 * goes through ConfirmAction, which gets onConfirm together with all four holders.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * AddQuestionDialog — 신규 질문 추가 폼.
 *
 * [문제 ID] QuestionIdPicker: selectedFirst/selectedSecond로 현재 선택값 관리.
 *
 * [유형] QuestionTypePicker로 selectedType 선택.
 *
 * [질문 텍스트] 5~10줄 멀티라인 입력.
 *
 * [하단 정렬] Row(End) + TextButton 취소/추가.
 *
 * [추가 버튼] 활성화 조건: questionText가 비어 있지 않을 때만 활성화 → 빈 제출 방지.
 */
internal class AddQuestionDialogContent(
    private val selectedFirst: MutableState<Int>,
    private val selectedSecond: MutableState<Int>,
    private val selectedType: MutableState<String>,
    private val questionText: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val onConfirm: (String, String, String) -> Unit
) {
    /**
     * As an operator invoke, an instance is drawn by calling it like a function, for example
     * AddQuestionDialogContent(...)() inside a composable scope.
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                "Add New Question",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(16.dp))

            // The picker only shows the values passed in, so a new number appears only once its
            // callback changes the holder.
            QuestionIdPicker(
                first = selectedFirst.value,
                second = selectedSecond.value,
                onFirstChange = FirstSelectedChange(selectedFirst),
                onSecondChange = SecondSelectedChange(selectedSecond)
            )
            Spacer(Modifier.height(16.dp))

            QuestionTypePicker(
                selected = selectedType.value,
                onSelected = TypeSelectedChange(selectedType)
            )
            Spacer(Modifier.height(16.dp))

            // The field is fully controlled: what it displays comes only from questionText, so
            // typed characters show up only after onValueChange updates that state.
            OutlinedTextField(
                value = questionText.value,
                onValueChange = QuestionTextChange(questionText),
                label = { Text("Question Text") },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 10,
                minLines = 5
            )
            Spacer(Modifier.height(20.dp))
            // Arrangement.End pushes cancel and add to the right edge with an 8.dp gap between
            // them, and the add button's isNotBlank check keeps it disabled for text of only
            // spaces such as "   ", not just for an empty string.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onDismiss) { Text("취소") }
                Spacer(Modifier.width(8.dp))
                // onConfirm receives text, ID ("first-second", as the repository's queries read it)
                // and type in that order.
                TextButton(
                    onClick = ConfirmAction(onConfirm, questionText, selectedFirst, selectedSecond, selectedType),
                    enabled = questionText.value.isNotBlank()
                ) { Text("추가") }
            }
        }
    }
}
