/*
 * Implements (String) -> Unit, so each chosen type string is stored in selectedType exactly as
 * given.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/**
 * QuestionTypePicker 콜백: 선택된 유형을 selectedType에 저장.
 */
internal class EditQuestionDialogTypeChange(
    private val selectedType: MutableState<String>
) : (String) -> Unit {
    override fun invoke(type: String) {
        selectedType.value = type
    }
}
