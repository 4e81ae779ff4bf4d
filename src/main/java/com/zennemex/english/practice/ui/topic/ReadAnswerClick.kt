/*
 * Click handler that reads an answer aloud, preferring the text currently in the field over the
 * question's stored answer.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

class ReadAnswerClick(
    private val viewModel: QuestionDetailViewModel,
    private val question: Question,
    private val answerFieldValue: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        // A blank field falls back to userAnswer, and when both are blank nothing is spoken.
        val textToSpeak = answerFieldValue.value.text.ifBlank { question.userAnswer }
        if (textToSpeak.isNotBlank()) {
            viewModel.speakAnswer(textToSpeak, question.id)
        }
    }
}
