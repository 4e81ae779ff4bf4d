/*
 * Implements (Int) -> Unit, so each call replaces selectedFirst's value with the given number.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/**
 * QuestionIdPicker의 첫 번째 숫자 변경 콜백.
 */
internal class EditQuestionDialogFirstChange(
    private val selectedFirst: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(first: Int) {
        selectedFirst.value = first
    }
}
