/*
 * Counts whole seconds into the view model's timer while its speaking-answer flag stays true.
 */
package com.zennemex.english.practice.viewmodel

import kotlinx.coroutines.delay

class QuestionDetailSpeakAnswerTimer(
    private val viewModel: QuestionDetailViewModel
) {
    suspend fun execute() {
        viewModel._ttsTimerSeconds.value = 0
        // Flag is rechecked each second.
        while (viewModel._isSpeakingAnswer.value) {
            delay(1000)
            viewModel._ttsTimerSeconds.value++
        }
    }
}
