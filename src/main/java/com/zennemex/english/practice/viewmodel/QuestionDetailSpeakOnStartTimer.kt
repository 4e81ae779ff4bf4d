/*
 * Zeroes the timer, then adds one each second while the speaking-answer flag holds; false at start
 * leaves zero.
 */
package com.zennemex.english.practice.viewmodel

class QuestionDetailSpeakOnStartTimer(
    private val viewModel: QuestionDetailViewModel
) {
    suspend fun execute() {
        viewModel._ttsTimerSeconds.value = 0
        while (viewModel._isSpeakingAnswer.value) {
            kotlinx.coroutines.delay(1000)
            viewModel._ttsTimerSeconds.value++
        }
    }
}
