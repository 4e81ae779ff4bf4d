/*
 * Callback that takes a new answer text and cursor index, writes both into the shared field state,
 * then passes the text to the view model.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

class AnswerTextChange(
    private val viewModel: QuestionDetailViewModel,
    private val answerFieldValue: MutableState<TextFieldValue>
) : (String, Int) -> Unit {
    /**
     * For example, a cursor of 7 on the text "abc" becomes a caret at 3, and a cursor of -2
     * becomes 0.
     */
    override fun invoke(newText: String, newCursor: Int) {
        // Keep the cursor inside the new text
        answerFieldValue.value = TextFieldValue(
            text = newText,
            selection = TextRange(newCursor.coerceIn(0, newText.length))
        )
        viewModel.updateAnswer(newText)
    }
}
