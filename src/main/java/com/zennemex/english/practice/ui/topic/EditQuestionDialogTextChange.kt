/*
 * Fits onValueChange: each edit overwrites questionText whole, so clearing the field stores an
 * empty string.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/**
 * 질문 텍스트 OutlinedTextField 콜백.
 */
internal class EditQuestionDialogTextChange(
    private val questionText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        questionText.value = text
    }
}
