package com.zennemex.english.practice.ui.topic

import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

/** Plays the record, or stops it when it is the one playing. */
class PracticeRecordPlayAction(
    private val viewModel: QuestionDetailViewModel,
    private val record: PracticeRecord
) : () -> Unit {
    /**
     * Passes the whole record, not only its id, to the view model.
     */
    override fun invoke() {
        viewModel.playRecord(record)
    }
}
