package com.zennemex.english.practice.ui.topic

import android.content.SharedPreferences
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

/**
 * A scored record (it has feedback) shows its saved result; otherwise it is scored with the
 * feedback language, which follows the stored display language.
 */
class PracticeRecordScoreAction(
    private val sharedPreferences: SharedPreferences,
    private val viewModel: QuestionDetailViewModel,
    private val record: PracticeRecord
) : () -> Unit {
    override fun invoke() {
        // Same test as the record row: non-blank feedback means the record is already scored.
        if (record.feedback.isNotBlank()) {
            viewModel.showScoringDetails(record)
        } else {
            // A stored display language wins; the current feedback language applies only when none
            // is stored.
            val feedbackLang = sharedPreferences.getString(AppLanguage.KEY_DISPLAY, null) ?: AppLanguage.currentFeedback
            viewModel.scoreRecord(record, feedbackLang)
        }
    }
}
