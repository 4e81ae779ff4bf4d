/*
 * A callable object that sends one record back to the view model for scoring. It uses
 * AppLanguage's current feedback language and, unlike the score action, does not read a stored
 * display preference.
 */
package com.zennemex.english.practice.ui.topic

import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

/** Scores an already scored record again, with the feedback language. */
class PracticeRecordRetryAction(
    private val viewModel: QuestionDetailViewModel,
    private val record: PracticeRecord
) : () -> Unit {
    override fun invoke() {
        viewModel.scoreRecord(record, AppLanguage.currentFeedback)
    }
}
