/*
 * Ends the thinking phase by zeroing the remaining time, switching to RECORDING and raising the
 * auto-start recording flag.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.runtime.MutableState

class ThinkingTimeoutAction(
    private val currentPhase: MutableState<QuestionPhase>,
    private val thinkingTimeRemaining: MutableState<Int>,
    private val autoStartRecording: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        // In any other phase this does nothing, so a second call after the switch to RECORDING is
        // ignored.
        if (currentPhase.value == QuestionPhase.THINKING) {
            thinkingTimeRemaining.value = 0
            currentPhase.value = QuestionPhase.RECORDING
            autoStartRecording.value = true
        }
    }
}
