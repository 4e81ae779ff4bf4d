/*
 * Implements (Int) -> Unit, so each call replaces selectedSecond's value with the given number.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/** QuestionIdPicker의 두 번째 숫자 변경 콜백. */
internal class EditQuestionDialogSecondChange(
    private val selectedSecond: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(second: Int) {
        selectedSecond.value = second
    }
}
