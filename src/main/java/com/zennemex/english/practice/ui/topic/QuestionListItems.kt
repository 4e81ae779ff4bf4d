/*
 * Adds one list row per question in the current list to a lazy list. Each row's tap passes the
 * question id to the caller. Its edit and delete buttons only put that question into the matching
 * dialog state, and nothing is changed here.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Lazy list content that renders one item per question, keyed by question id. */
internal class QuestionListItems(
    private val questions: State<List<com.zennemex.english.practice.data.model.Question>>,
    private val onQuestionClick: (Long) -> Unit,
    private val showEditDialog: MutableState<com.zennemex.english.practice.data.model.Question?>,
    private val showDeleteDialog: MutableState<com.zennemex.english.practice.data.model.Question?>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyListScope: LazyListScope) {
        // The list is read on each call, so the rows follow the latest value of the State.
        val items = questions.value
        // Rows are keyed by id so that they keep their identity when the list changes. Compose
        // requires unique keys, so two questions with the same id make it throw.
        lazyListScope.items(items = items, key = { it.id }) { question ->
            QuestionItem(
                question = question,
                onClick = {
                    onQuestionClick(question.id)
                },
                onEditClick = {
                    showEditDialog.value = question
                },
                onDeleteClick = {
                    showDeleteDialog.value = question
                }
            )
        }
    }
}
