/*
 * A callable object that, when invoked, deletes one practice record by its id through the question
 * detail view model.
 */
package com.zennemex.english.practice.ui.topic

import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

class PracticeRecordDeleteAction(
    private val viewModel: QuestionDetailViewModel,
    private val record: PracticeRecord
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePracticeRecord(record.id)
    }
}
