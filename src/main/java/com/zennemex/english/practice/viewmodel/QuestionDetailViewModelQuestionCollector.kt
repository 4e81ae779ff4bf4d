/*
 * Publishes each incoming question to the view model, first clearing and saving any answer whose
 * detected language differs from the current practice language.
 */
package com.zennemex.english.practice.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class QuestionDetailViewModelQuestionCollector(
    private val viewModel: QuestionDetailViewModel
) : FlowCollector<com.zennemex.english.practice.data.model.Question?> {
    override suspend fun emit(value: com.zennemex.english.practice.data.model.Question?) {
        value?.let {
            if (it.userAnswer.isNotBlank()) {
                val answerLang = detectAnswerLanguage(it.userAnswer)
                val currentLang = com.zennemex.english.practice.ui.i18n.AppLanguage.currentPractice
                // On mismatch the cleared copy is stored and persisted, and the early return skips
                // the topic-name lookup.
                if (answerLang != currentLang) {
                    // Answer was written in another practice language: drop it
                    val cleared  = it.copy(isPracticed = false, userAnswer = "")
                    viewModel._question.value = cleared
                    viewModel.repository.updateQuestion(cleared)
                    return
                }
            }
        }
        viewModel._question.value = value
        // Topic name is fetched only while empty; an unknown topic leaves it empty.
        value?.let { q -> if (viewModel._topicName.value.isEmpty()) viewModel._topicName.value = viewModel.repository.getTopicById(q.topicId)?.name ?: "" }
    }
}
