/*
 * Stores each text in the wrapped state exactly as given, without trimming or any other change.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class QuestionTextChange(private val questionTextState: MutableState<String>) :
    Function1<String, Unit> {
    override fun invoke(text: String) {
        questionTextState.value = text
    }
}
