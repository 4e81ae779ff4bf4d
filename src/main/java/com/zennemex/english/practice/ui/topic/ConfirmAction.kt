/*
 * Reads four shared Compose states when invoked and passes their values to onConfirm, so any edits
 * made after construction are included.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class ConfirmAction(
    private val onConfirm: (String, String, String) -> Unit,
    private val questionTextState: MutableState<String>,
    private val selectedFirstState: MutableState<Int>,
    private val selectedSecondState: MutableState<Int>,
    private val selectedTypeState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Only the question text is trimmed; the two ints are joined with a hyphen, so 3 and 7
        // become "3-7".
        return onConfirm(
            questionTextState.value.trim(),
            "${selectedFirstState.value}-${selectedSecondState.value}",
            selectedTypeState.value,
        )
    }
}
