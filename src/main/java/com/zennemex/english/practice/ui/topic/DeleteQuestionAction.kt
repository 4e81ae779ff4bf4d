/*
 * Deletes the given question through the view model and clears the delete-dialog state, as a
 * no-argument callback.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class DeleteQuestionAction(
    private val viewModel: com.zennemex.english.practice.viewmodel.QuestionListViewModel,
    private val question: com.zennemex.english.practice.data.model.Question,
    private val showDeleteDialog: MutableState<com.zennemex.english.practice.data.model.Question?>
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteQuestion(question.id)
        // Setting null closes the confirmation, because null means no question is waiting to be
        // deleted.
        showDeleteDialog.value = null
    }
}
